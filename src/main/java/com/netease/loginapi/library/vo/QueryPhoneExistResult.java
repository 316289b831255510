package com.netease.loginapi.library.vo;

/**
 * 手机号查询结果, 是否存在，是否设置过密码
 */
public class QueryPhoneExistResult {
    /**
     * Both flags are final, so a result never changes after it is built.
     */
    private final boolean isExist;   /*是否存在*/
    private final boolean passSet;   /*是否设置密码*/

    /**
     * 手机号查询结果
     *
     * @param isExist 是否存在，
     * @param passSet 是否设置过密码
     */
    public QueryPhoneExistResult(boolean isExist, boolean passSet) {
        this.isExist = isExist;
        this.passSet = passSet;
    }

    @Override
    public String toString() {
        return "Is exist:" + isExist + " passSet:" + passSet;
    }
}
