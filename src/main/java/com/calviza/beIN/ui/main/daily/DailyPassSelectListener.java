/*
 * Callbacks sent when a daily-pass product is selected or the selection is cleared.
 */
package com.calviza.beIN.ui.main.daily;

import com.calviza.beIN.beans.DailyPassProduct;

public interface DailyPassSelectListener {
    void onDailyPassSelected(DailyPassProduct dailyPassProduct);

    void onNoSelection();
}
