/*
 * Groups protected products under a name and flattens a list of groups into one display list of
 * group headers and products. flatGroups first gathers every recommended product across all groups
 * and drops groups that held only a recommended product. It then emits the recommended products
 * once at the top, followed by each remaining group and its other products. createTest builds
 * sample groups for use without server data.
 */
package com.netease.urs.android.accountmanager.library;

import com.netease.am.expose.Reserved;

import java.util.ArrayList;
import java.util.List;

import ray.toolkit.pocketx.annotation.JsonKey;
import ray.toolkit.pocketx.tool.Toolkits;

/**
 * 安全保护的产品分组
 */
public class SecureProtectProductGroup implements Reserved {
    @JsonKey("key")
    private String key;
    /**
     * 分组名称
     */
    @JsonKey("text")
    private String name;
    @JsonKey("units")
    private List<SecureProtectProduct> products;

    public SecureProtectProductGroup() {
    }

    /**
     * 创建测试数据
     */
    public static List<SecureProtectProductGroup> createTest() {
        // None of these sample products has a key, so isRecommend is false for all of them and
        // flatGroups extracts nothing from this data.
        List<SecureProtectProductGroup> groupList = new ArrayList<SecureProtectProductGroup>();

        List<SecureProtectProduct> recommendedProducts = new ArrayList<SecureProtectProduct>();
        recommendedProducts.add(new SecureProtectProduct(true, false, "网易邮箱"));
        recommendedProducts.add(new SecureProtectProduct(true, false, "网易用户中心"));
        SecureProtectProductGroup recommendedGroup = new SecureProtectProductGroup("", recommendedProducts);
        groupList.add(recommendedGroup);

        List<SecureProtectProduct> eCommercelProducts = new ArrayList<SecureProtectProduct>();
        eCommercelProducts.add(new SecureProtectProduct(false, true, "考拉海购"));
        eCommercelProducts.add(new SecureProtectProduct(false, false, "网易严选"));
        eCommercelProducts.add(new SecureProtectProduct(false, true, "一元夺宝"));
        SecureProtectProductGroup eCommercelGroup = new SecureProtectProductGroup("电商保护", eCommercelProducts);
        groupList.add(eCommercelGroup);

        List<SecureProtectProduct> payProducts = new ArrayList<SecureProtectProduct>();
        payProducts.add(new SecureProtectProduct(false, true, "网易支付"));
        payProducts.add(new SecureProtectProduct(false, false, "网易理财"));
        payProducts.add(new SecureProtectProduct(false, false, "网易贵金属"));
        payProducts.add(new SecureProtectProduct(false, false, "立马理财"));
        SecureProtectProductGroup payGroup = new SecureProtectProductGroup("支付保护", payProducts);
        groupList.add(payGroup);
        return groupList;
    }

    /**
     * 将分组展开为一个列表，推荐项排在最前面.
     *
     * @return 两个元素为同一列表对象的数组
     */
    public static List[] flatGroups(List<SecureProtectProductGroup> groupList) {
        // Removes groups from the caller's groupList in place, so the caller sees the shorter list
        // afterward.
        List<Object> flatList = new ArrayList<Object>();
        if (Toolkits.isListEmpty(groupList)) {
            return new List[]{flatList, flatList};
        }
        // 提取出推荐项
        List<SecureProtectProduct> recommendedItemList = new ArrayList<SecureProtectProduct>();
        List<SecureProtectProductGroup> toBeRemovedList = new ArrayList<SecureProtectProductGroup>();
        // A group is queued for removal when it has exactly one product and that product is
        // recommended; groups with null products are skipped here and in the second pass.
        for (SecureProtectProductGroup secureProtectProductGroup : groupList) {
            List<SecureProtectProduct> itemList = secureProtectProductGroup.getProducts();
            if (itemList == null) {
                continue;
            }
            for (SecureProtectProduct item : itemList) {
                if (item.isRecommend()) {
                    recommendedItemList.add(item);
                    if (secureProtectProductGroup.size() == 1) {
                        toBeRemovedList.add(secureProtectProductGroup);
                    }
                }
            }
        }


        // 移除只含一个推荐项的分组
        for (SecureProtectProductGroup removed : toBeRemovedList) {
            // remove uses this class's default identity equals, so only the very group instances
            // queued above are taken out.
            groupList.remove(removed);
        }

        int lastAdded = 0;
        for (SecureProtectProductGroup secureProtectProductGroup : groupList) {
            if (secureProtectProductGroup.getProducts() == null) {
                continue;
            }
            // lastAdded only marks the first group emitted; if every group was removed, the
            // recommended products are never added and the result is empty.
            if (lastAdded == 0) {
                // 推荐项的位置永远在第一位显示
                if (!Toolkits.isListEmpty(recommendedItemList)) {
                    flatList.addAll(recommendedItemList);
                }
            }
            flatList.add(secureProtectProductGroup);

            for (SecureProtectProduct item : secureProtectProductGroup.getProducts()) {
                // contains uses SecureProtectProduct.equals, so any product sharing a recommended
                // product's name is also left out here. For example, groups [R] and [a, b] with R
                // recommended give [R, group2, a, b].
                if (!recommendedItemList.contains(item)) {
                    flatList.add(item);
                }
            }
            lastAdded++;
        }
        return new List[]{flatList, flatList};
    }

    public boolean contains(SecureProtectProduct item) {
        // Null products count as containing nothing; matching is by name via
        // SecureProtectProduct.equals.
        return products == null ? false : products.contains(item);
    }

    public String getName() {
        return name;
    }

    public List<SecureProtectProduct> getProducts() {
        return products;
    }

    /**
     * 组名
     */
    public void setName(String name) {
        this.name = name;
    }

    public void setProducts(List<SecureProtectProduct> products) {
        this.products = products;
    }

    /**
     * 组内元素个数.
     */
    public int size() {
        return products == null ? 0 : products.size();
    }

    public SecureProtectProductGroup(String name, List<SecureProtectProduct> products) {
        this.name = name;
        this.products = products;
    }
}
