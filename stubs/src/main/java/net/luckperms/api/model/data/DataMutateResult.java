// Stand-in for LuckPerms' net.luckperms.api.model.data.DataMutateResult: whether a change to a holder's nodes took place.
package net.luckperms.api.model.data;

public enum DataMutateResult {
    SUCCESS,
    FAIL_ALREADY_HAS
}
