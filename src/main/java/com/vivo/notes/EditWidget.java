package com.vivo.notes;

import vivo.restrictedusage.annotation.RestrictedUsage;

/**
 * Description: 便签appwidget
 */

@RestrictedUsage(supportRegions = 6)
public class EditWidget extends com.android.notes.EditWidget {
}
