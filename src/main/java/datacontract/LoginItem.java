/*
 * Plain holder carrying only an email value.
 */
package datacontract;

public class LoginItem {
    public String email;
}
