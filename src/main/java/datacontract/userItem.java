/*
 * Plain holder for a user's profile, session and reward values.
 */
package datacontract;

public class userItem {
    public String id;
    public String name;
    public String session;
    public String email;
    public String company;
    public int reward;
    public String mobile;

}
