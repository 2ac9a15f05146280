/*
 * Holds a menu built from products added one at a time with their group. It keeps each group's
 * name in first-seen order, each group's products in the order added, and a map from product id to
 * product. A separate list of group ids, set after loading, gives the order in which groups are
 * shown.
 */
package app.shop;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * A menu: products by group, as CartService.fetchAll fills it.
 */
public class Cart {
    private final LinkedHashMap<String, String> groupNames = new LinkedHashMap<>();
    private final HashMap<String, ArrayList<Product>> groupProducts = new HashMap<>();
    private final HashMap<String, Product> products = new HashMap<>();
    private ArrayList groupIds = new ArrayList();

    public void addProduct(String groupId, String groupName, Product product) {
        groupNames.put(groupId, groupName);
        if (!groupProducts.containsKey(groupId))
            groupProducts.put(groupId, new ArrayList<Product>());
        // A product added twice appears twice in its group, while the id lookup keeps the later
        // one.
        groupProducts.get(groupId).add(product);
        products.put(product.getId(), product);
    }

    void setGroupIds(ArrayList groupIds) {
        // Copied, so later changes to the caller's list don't reorder this menu.
        this.groupIds = new ArrayList(groupIds);
    }

    /** Group ids in the store's order (the ids load read) first, then the rest as they came. */
    public ArrayList<String> getGroupIds() {
        ArrayList<String> ordered = new ArrayList<>();
        // For example, ids [b, x, a] with groups seen as a, b, c give [b, a, c]; x has no products
        // and is dropped.
        for (Object id : groupIds)
            if (groupNames.containsKey(id))
                ordered.add((String) id);
        for (String id : groupNames.keySet())
            if (!ordered.contains(id))
                ordered.add(id);
        return ordered;
    }

    public String getGroupName(String groupId) {
        return groupNames.get(groupId);
    }

    public ArrayList<Product> getProducts(String groupId) {
        // Null for a group that was never added.
        return groupProducts.get(groupId);
    }

    public Product getProduct(String id) {
        return products.get(id);
    }
}
