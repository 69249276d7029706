/*
 * Plain holder for a stamp with its reward and count.
 */
package datacontract;

public class StampItem {
    public String id;
    public String name;
    public int reward;
    public String photo;
    public int count;
}
