/*
 * Holds one product row (store id, game id, prices and gold amount) with getters and setters, plus
 * two ways of turning a game id and gold count into a string key.
 */
package com.almevia.utils;

public class ProductInfoBean {

    private String googleId = "";
    private int gameId = 0;
    private int goldNum = 0;
    private int fixPrice = 0;
    private int originalPrice = 0;

    public ProductInfoBean(String googleId, int gameId, int fixPrice, int goldNum, int originalPrice) {
        this.googleId = googleId;
        this.fixPrice = fixPrice;
        this.gameId = gameId;
        this.goldNum = goldNum;
        this.originalPrice = originalPrice;
    }

    public String getGoogleId() {
        return googleId;
    }

    public void setGoogleId(String googleId) {
        this.googleId = googleId;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public int getGoldNum() {
        return goldNum;
    }

    public void setGoldNum(int goldNum) {
        this.goldNum = goldNum;
    }

    public int getFixPrice() {
        return fixPrice;
    }

    public void setFixPrice(int fixPrice) {
        this.fixPrice = fixPrice;
    }

    public int getOriginalPrice() {
        return originalPrice;
    }

    public void setOriginalPrice(int originalPrice) {
        this.originalPrice = originalPrice;
    }

    /**
     * Only game 1 keeps its gold count in the key: (1, 60) gives "1_60", and any other game gives
     * "<gameId>_0".
     */
    public String getKey() {
        if (gameId != 1)
            return gameId + "_" + 0;
        return gameId + "_" + goldNum;
    }

    /**
     * Ignores the bean's fields and multiplies the gold part by 100 before concatenation: (1, 60)
     * gives "1_6000", and (2, 60) gives "2_0".
     */
    public String getKeyByOther(int gameId, int goldNum) {
        return gameId + "_" + (gameId == 1 ? goldNum : 0)*100;
    }
}
