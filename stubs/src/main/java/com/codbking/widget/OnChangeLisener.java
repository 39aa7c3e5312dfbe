// Stand-in for the date-pick dialog library com.codbking.widget (not served): told of each change of the
// picked date.
package com.codbking.widget;

import java.util.Date;

public interface OnChangeLisener {
    void onChanged(Date date);
}
