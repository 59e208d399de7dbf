/*
 * Shared billing identifiers: three product ID strings and PRODUCTS_NUMBER, which equals the
 * number of product IDs declared here.
 */
package com.fenvivio.dronebuddy.managers.billing;

public class Constants {

    public static final int PRODUCTS_NUMBER                                 = 3;
    public static final String MONTHLY_PRODUCT                              = "monthly_product";
    public static final String YEARLY_PRODUCT                               = "yearly_product";
    public static final String LIFE_TIME_PRODUCT                            = "life_time_product";
}
