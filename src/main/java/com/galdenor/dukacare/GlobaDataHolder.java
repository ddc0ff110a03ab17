/*
 * Holds the product and cart lists in one lazily created instance. The cart list is static, so it
 * is the same list whichever way it is reached. Lists start as synchronized wrappers, but the
 * setters and clearCart put in whatever list they are given.
 */
package com.galdenor.dukacare;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GlobaDataHolder {
    private static GlobaDataHolder globaDataHolder;
    private static List<Product> shoppingList = Collections.synchronizedList(new ArrayList<Product>());
    private List<Product> productList= Collections.synchronizedList(new ArrayList<Product>());

    public static GlobaDataHolder getGlobaDataHolder() {
        // The first call creates the instance, and later calls return that same one.
        if (globaDataHolder == null) {
            globaDataHolder = new GlobaDataHolder();
        }
        return globaDataHolder;
    }

    public List<Product> getShoppingList() {
        return shoppingList;
    }

    public void setShoppingList(ArrayList<Product> shoppingList) {
        // This writes the static field, so the list passed in replaces the synchronized cart list
        // as it is.
        GlobaDataHolder.shoppingList = shoppingList;
    }

    public List<Product> getProductList() {
        return productList;
    }

    public void setProductList(List<Product> productList) {
        this.productList = productList;
    }

    public static  void clearCart(){
        // Assigns a new plain list instead of emptying the old one, so any reference taken earlier
        // from getShoppingList keeps the old items.
        shoppingList = new ArrayList<>();
    }

    public static  void removeFromShoppingCart(int loc){
        // Removes by index. An index out of range throws IndexOutOfBoundsException.
        shoppingList.remove(loc);
    }
}
