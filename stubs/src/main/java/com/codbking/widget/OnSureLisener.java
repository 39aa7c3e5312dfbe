// Stand-in for the date-pick dialog library com.codbking.widget (not served): told of the date confirmed
// with the dialog's OK button.
package com.codbking.widget;

import java.util.Date;

public interface OnSureLisener {
    void onSure(Date date);
}
