package dh;

import com.torviria.widget.commonlayout.VCommonLayoutCoordinator;

import blurlogic.CommonBlurLogic;

/**
 * The common layout's blur logic under the short name the to-do list extends: the same as
 * {@link CommonBlurLogic}, where b takes the top bar's blur progress and c the bottom bar's.
 */
public class b_2 extends CommonBlurLogic {

    public b_2(VCommonLayoutCoordinator coordinator) {
        super(coordinator);
    }
}
