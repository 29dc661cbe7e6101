/*
 * Robolectric tests of the gesture lock: drawing a new pattern twice on the CREATEUNLOCK page,
 * unlocking with it, and the lockout after repeated failures. Patterns are lists of cell numbers
 * (row * 3 + column) drawn with Ui.draw. Async.idleFor advances time past the delays after which a
 * screen clears a drawn pattern or changes its tip. Each test first clears or saves the pattern in
 * MainApp's LockPatternUtils, since the stored pattern outlives a single screen.
 */
package com.calmezo.account;

import static com.calmezo.account.Ui.draw;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.calmezo.Async;
import com.calmezo.MainApp;
import com.calmezo.activity.LoginActivity;
import com.calmezo.activity.MainActivity;
import com.calmezo.activity.R;
import com.calmezo.activity.SimpleBackActivity;
import com.calmezo.activity.UnlockGesturePasswordActivity;
import com.calmezo.activity.page.SimpleBackPage;
import com.calmezo.view.LockPatternUtils;
import com.calmezo.view.LockPatternView.Cell;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GestureTest {
	// an L: top row left to right, then down the right column
	private static final List<Integer> L = Arrays.asList(0, 1, 2, 5, 8);
	/**
	 * Z runs along the top row, down the diagonal through the centre, then along the bottom row:
	 * seven cells, long enough but not L.
	 */
	private static final List<Integer> Z = Arrays.asList(0, 1, 2, 4, 6, 7, 8);

	/**
	 * Both the create page and the unlock screen report their state in this tip view.
	 */
	private static String tip(Activity a) {
		return ((TextView) a.findViewById(R.id.gesturepwd_unlock_failtip)).getText().toString();
	}

	@Test
	public void createThePatternTwiceOnTheCreateUnlockPageAndItIsKept() {
		// With no saved pattern the page starts in creation mode.
		MainApp.getInstance().getLockPatternUtils().clearLock();
		// as LoginActivity opens it through UIHelper.showSimpleBack
		Intent it = new Intent(RuntimeEnvironment.getApplication(), SimpleBackActivity.class)
				.putExtra(SimpleBackActivity.BUNDLE_KEY_PAGE, SimpleBackPage.CREATEUNLOCK);
		SimpleBackActivity a = Robolectric.buildActivity(SimpleBackActivity.class, it).setup().get();
		View lock = a.findViewById(R.id.gesturepwd_unlock_lockview);
		assertEquals("绘制解锁图案", tip(a));

		// Three cells is below the four-cell minimum.
		draw(lock, Arrays.asList(0, 1, 2));
		assertEquals("至少需连接4个点，请重新绘制", tip(a));
		// The screen needs this pause to reset before it takes the next drawing.
		Async.idleFor(2000);
		draw(lock, L);
		// The first drawing is recorded, and after a second the page asks for it again.
		assertEquals("图案已记录", tip(a));
		Async.idleFor(1000);
		assertEquals("请再次绘制图案进行确认", tip(a));
		draw(lock, Z);
		assertEquals("与上次绘制的图案不一致，请重新绘制", tip(a));
		// A mismatched confirmation saves nothing.
		assertFalse(MainApp.getInstance().getLockPatternUtils().savedPatternExists());

		Async.idleFor(2000);
		// After a mismatch, both drawings are needed again.
		draw(lock, L);
		Async.idleFor(1000);
		draw(lock, L);
		assertEquals("手势密码设置成功", ShadowToast.getTextOfLatestToast());
		assertTrue(a.isFinishing());
		// a new store over the same preferences, as after a new launch
		assertTrue(new LockPatternUtils(RuntimeEnvironment.getApplication())
				.checkPattern(Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2), Cell.of(2, 2))));
	}

	/** Saves L and opens the unlock screen as the more tab does (page 2). */
	private static UnlockGesturePasswordActivity unlockScreen() {
		// Every unlock test draws against this saved L.
		MainApp.getInstance().getLockPatternUtils().saveLockPattern(
				Arrays.asList(Cell.of(0, 0), Cell.of(0, 1), Cell.of(0, 2), Cell.of(1, 2), Cell.of(2, 2)));
		Intent it = new Intent(RuntimeEnvironment.getApplication(), UnlockGesturePasswordActivity.class)
				.putExtra(UnlockGesturePasswordActivity.BUNDLE_KEY_PAGE, 2);
		return Robolectric.buildActivity(UnlockGesturePasswordActivity.class, it).setup().get();
	}

	@Test
	public void unlockWithTheRightPatternOpensMain() {
		UnlockGesturePasswordActivity a = unlockScreen();
		View lock = a.findViewById(R.id.gesturepwd_unlock_lockview);
		draw(lock, Arrays.asList(0, 1, 2));
		// A too-short drawing is answered with a toast and does not reduce the remaining tries.
		assertEquals("输入长度不够，请重试", ShadowToast.getTextOfLatestToast());
		Async.idleFor(2000);
		draw(lock, Z);
		// The first wrong pattern leaves three tries.
		assertEquals("密码错误，还可以再输入3次", tip(a));
		Async.idleFor(2000);

		draw(lock, L);
		assertEquals("解锁成功", ShadowToast.getTextOfLatestToast());
		Intent it = shadowOf(a).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), it.getComponent().getClassName());
		assertEquals(2, it.getIntExtra("s", 0));
		assertTrue(a.isFinishing());
	}

	@Test
	public void fourFailuresLockOutForThirtySecondsAndForgotOpensLogin() {
		UnlockGesturePasswordActivity a = unlockScreen();
		View lock = a.findViewById(R.id.gesturepwd_unlock_lockview);
		// Four wrong drawings show 3, 2, 1 and 0 tries left.
		for (int i = 3; i >= 0; i--) {
			draw(lock, Z);
			assertEquals("密码错误，还可以再输入" + i + "次", tip(a));
			Async.idleFor(2000);
		}
		// The last failure starts LoginActivity but leaves the unlock screen open.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// The lock view is disabled, so the right pattern drawn below does not unlock.
		assertFalse(lock.isEnabled());
		Async.idleFor(1000);
		assertTrue(tip(a).endsWith(" 秒后重试"));
		draw(lock, L);
		assertFalse(a.isFinishing());

		// After thirty seconds the view is enabled again, the tip resets and L unlocks.
		Async.idleFor(30000);
		assertTrue(lock.isEnabled());
		assertEquals("请绘制手势密码", tip(a));
		draw(lock, L);
		assertTrue(a.isFinishing());

		a = unlockScreen();
		// The forgot link opens LoginActivity and closes the unlock screen.
		a.findViewById(R.id.gesturepwd_forget_unlock_lockview).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}
}
