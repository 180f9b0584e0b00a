/*
 * Opens four dialogs and one text view on a bare Activity and checks the behaviour each offers:
 * the number picker's callbacks, the chooser aligned to the bottom, the popup that dims the
 * window, the captcha dialog's views, and the cached typeface.
 */
package com.dalralio.music1.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.view.Gravity;
import android.widget.TextView;

import com.dalralio.music1.AppTestBase;
import com.dalralio.music1.R;
import com.dalralio.music1.widget.MyIosDialog;
import com.dalralio.music1.widget.MyTextView;
import com.jauker.widget.Yanzhengma_dialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** The dialogs kept for callers that no app code calls yet, opened and used once each. */
public class DialogsTest extends AppTestBase {

    @Test
    public void uncalledDialogsWork() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        // NumberPickerDialog: "设置" 回调所选的值, "取消" 不回调
        int[] chosen = {0};
        NumberPickerDialog picker = new NumberPickerDialog(activity, (p, oldVal, newVal) -> chosen[0] = newVal, 60, 1, 30);
        picker.show();
        // setCurrentValue returns the dialog itself, so its positive button is pressed straight
        // away; the value reaches the listener only after idle.
        picker.setCurrentValue(45).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(45, chosen[0]);
        assertFalse(picker.isShowing());
        picker.show();
        picker.setCurrentValue(10).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        // After cancel the earlier value 45 is still there, which shows the negative button does
        // not call the listener.
        assertEquals(45, chosen[0]);
        assertFalse(picker.isShowing());

        // RxDialogChooseTime: 贴底显示, "取消" 关闭
        RxDialogChooseTime choose = new RxDialogChooseTime(activity);
        choose.show();
        assertEquals(Gravity.BOTTOM, choose.getWindow().getAttributes().gravity);
        assertEquals("男", choose.getManView().getText().toString());
        choose.getCancelView().performClick();
        assertFalse(choose.isShowing());

        // MyIosDialog: 底部弹出并调暗屏幕, 关闭后恢复
        MyIosDialog pop = new MyIosDialog(activity, activity.getWindow().getDecorView(), new TextView(activity));
        pop.showPop();
        assertTrue(pop.isShowing());
        // Showing the popup dims the activity window to alpha 0.4, and dismissing it restores 1.0.
        assertEquals(0.4f, activity.getWindow().getAttributes().alpha, 0.001f);
        pop.dismiss();
        assertFalse(pop.isShowing());
        assertEquals(1.0f, activity.getWindow().getAttributes().alpha, 0.001f);

        // Yanzhengma_dialog (yayawan 替身之上): 打开后是最新的对话框, 验证码图、输入框和 "确定" 都在其中; 关闭
        Yanzhengma_dialog captcha = new Yanzhengma_dialog(activity);
        captcha.showDialog();
        idle();
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        // Sharing the root view of the latest dialog's window proves the captcha image and the
        // input field belong to that dialog.
        assertSame(shown.getWindow().getDecorView(), captcha.getIv_mCode().getRootView());
        assertSame(shown.getWindow().getDecorView(), captcha.getEt_mCode().getRootView());
        assertEquals("确定", captcha.getBt_mComfirm().getText().toString());
        captcha.dismissDialog();
        assertFalse(shown.isShowing());

        // MyTextView: assets/fonts/typeface1.ttf, 加载一次后复用
        MyTextView label = new MyTextView(activity, null);
        Typeface typeface = label.getTypeFace(R.string.typeface1);
        assertNotNull(typeface);
        // A second call returns the very same Typeface object, so the font is loaded only once.
        assertSame(typeface, label.getTypeFace(R.string.typeface1));
    }
}
