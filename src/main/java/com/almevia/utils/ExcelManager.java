/*
 * Parses a product price sheet from an Excel stream with the jxl library into two lookup maps,
 * held by a lazily created singleton, and answers price queries from them. dealExcelFile must run
 * before getProductMap or getUSDPrice return anything. setDataToMap turns each data row into a
 * ProductInfoBean and stores it under two different keys.
 */
package com.almevia.utils;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;

public class ExcelManager {
    public static String TAG = "ExcelManager";
    private static ExcelManager instance;

    /**
     * Keyed by ProductInfoBean.getKey(). Rows that share a key overwrite earlier ones, and neither
     * map is cleared between dealExcelFile calls.
     */
    HashMap<String, ProductInfoBean> map = new HashMap<>();
    HashMap<String, ProductInfoBean> productMap = new HashMap<>();

    private ExcelManager() {
    }

    public static ExcelManager getInstance() {
        if (instance == null) {
            synchronized (ExcelManager.class) {
                if (instance == null)
                    instance = new ExcelManager();
            }
        }
        return instance;
    }

    public HashMap dealExcelFile(InputStream inputStream) {
        Workbook workbook = null;
        try {
            workbook = Workbook.getWorkbook(inputStream);
            Sheet sheet = workbook.getSheet("p16google");
            int rowCount = sheet.getRows();
            // row 0 holds the column headers
            for (int j=1; j<rowCount; j++) {
                setDataToMap(map, productMap, sheet, j);
            }
            String json = new Gson().toJson(map);
            Log.d(TAG, "dealExcelFile: " + json);
        } catch (IOException | BiffException e) {
            e.printStackTrace();

            Log.e(TAG, "dealExcelFile: " + e.getLocalizedMessage());
        } finally {
            if (workbook != null) {
                workbook.close();
            }
        }
        // Returns the getKey-keyed map even after a read failure, so it may be partly filled or
        // empty.
        return map;
    }

    public HashMap<String, ProductInfoBean> getProductMap() {
        return productMap;
    }

    /**
     * Prices are stored as integer hundredths: a fixPrice of 499 gives "4.99" and 100 gives "1.0".
     * An unknown googleId gives "0".
     */
    public String getUSDPrice(String googleId) {
        if (productMap.containsKey(googleId)) {
            return String.valueOf(productMap.get(googleId).getFixPrice() / 100.00);
        }
        return "0";
    }

    /**
     * Columns 0 to 4 hold googleId, gameId, fixPrice, goldNum and originalPrice. A non-integer
     * cell throws a NumberFormatException, which escapes dealExcelFile after its finally block
     * closes the workbook.
     */
    private void setDataToMap(HashMap<String, ProductInfoBean> map, HashMap<String, ProductInfoBean> productMap, Sheet sheet, int rowIndex) {
        String googleId = sheet.getCell(0, rowIndex).getContents();
        int gameId = Integer.parseInt(sheet.getCell(1, rowIndex).getContents());
        int fixPrice = Integer.parseInt(sheet.getCell(2, rowIndex).getContents());
        int goldNum = Integer.parseInt(sheet.getCell(3, rowIndex).getContents());
        int originalPrice = Integer.parseInt(sheet.getCell(4, rowIndex).getContents());
        ProductInfoBean productInfoBean = new ProductInfoBean(googleId, gameId, fixPrice, goldNum, originalPrice);
        map.put(productInfoBean.getKey(), productInfoBean);
        productMap.put(googleId, productInfoBean);
    }
}
