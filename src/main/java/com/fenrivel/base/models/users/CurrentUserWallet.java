/*
 * Plain data holder with two nullable Long balances and no behavior.
 */
package com.fenrivel.base.models.users;

public class CurrentUserWallet {

    public Long chips;
    public Long gems;

}
