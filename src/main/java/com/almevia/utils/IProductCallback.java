/*
 * Listener that receives product information as a single string.
 */
package com.almevia.utils;

public interface IProductCallback {
    void onProductCallback(String productInfo);
}
