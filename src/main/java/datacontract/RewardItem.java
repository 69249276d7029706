/*
 * Public fields for one stamp reward, with no logic.
 */
package datacontract;

public class RewardItem {
    public String stampId;
    public String sponsorName;
    public String stampPhoto;
    public int stampReward;
    public int reward;
}
