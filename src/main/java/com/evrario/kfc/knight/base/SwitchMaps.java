/*
 * Maps the enum ordinals of CheckDialog.ClickAction and BussMsgType to small fixed case numbers,
 * so code can switch on a stable int instead of on the ordinal itself. Each array is sized to its
 * enum's value count. Entries that are not set stay 0, which matches no case. The static block
 * fills both arrays once, when the class is first loaded.
 */
package com.evrario.kfc.knight.base;

import com.evrario.kfc.knight.model.BussMsgType;
import com.evrario.kfc.knight.widget.dialog.CheckDialog;

public final class SwitchMaps {
    /**
     * Indexed by ClickAction.ordinal(); Retry maps to 1, and so on in order up to GpsOpen at 6.
     */
    public static final int[] $SwitchMap$com$sfic$kfc$knight$widget$dialog$CheckDialog$ClickAction = new int[CheckDialog.ClickAction.values().length];
    public static final int[] $SwitchMap$com$sfic$kfc$knight$model$BussMsgType;

    static {
        $SwitchMap$com$sfic$kfc$knight$widget$dialog$CheckDialog$ClickAction[CheckDialog.ClickAction.Retry.ordinal()] = 1;
        $SwitchMap$com$sfic$kfc$knight$widget$dialog$CheckDialog$ClickAction[CheckDialog.ClickAction.StartWork.ordinal()] = 2;
        $SwitchMap$com$sfic$kfc$knight$widget$dialog$CheckDialog$ClickAction[CheckDialog.ClickAction.PowerClose.ordinal()] = 3;
        $SwitchMap$com$sfic$kfc$knight$widget$dialog$CheckDialog$ClickAction[CheckDialog.ClickAction.NetworkOpen.ordinal()] = 4;
        $SwitchMap$com$sfic$kfc$knight$widget$dialog$CheckDialog$ClickAction[CheckDialog.ClickAction.NoticeOpen.ordinal()] = 5;
        $SwitchMap$com$sfic$kfc$knight$widget$dialog$CheckDialog$ClickAction[CheckDialog.ClickAction.GpsOpen.ordinal()] = 6;
        // Allocated inside the static block; only LOGOUT (1) and CLEAR_ALL_ACTIVITY (2) get
        // nonzero entries.
        $SwitchMap$com$sfic$kfc$knight$model$BussMsgType = new int[BussMsgType.values().length];
        $SwitchMap$com$sfic$kfc$knight$model$BussMsgType[BussMsgType.LOGOUT.ordinal()] = 1;
        $SwitchMap$com$sfic$kfc$knight$model$BussMsgType[BussMsgType.CLEAR_ALL_ACTIVITY.ordinal()] = 2;
    }
}
