/*
 * Robolectric tests drive FifteenActivity through setup, touches, its options menu and its win
 * dialog, then check the board through the tile views and the numbers list together. The helpers
 * build a set-up activity, replace the board, send touches, advance the main looper past move
 * animations and select menu items by id. After a touch, a test waits with endAnimation before it
 * reads the board. assertShuffledBoard accepts only a full permutation with the parity that slides
 * of the blank can reach.
 */
package com.rallezo.Fifteen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class FifteenActivityTest
{
	/**
	 * Tiles in order, with 0 as the blank in the last cell.
	 */
	private static final int[] SOLVED = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 0};

	private static FifteenActivity start()
	{
		return Robolectric.buildActivity(FifteenActivity.class).setup().get();
	}

	/**
	 * Each tile view's number must equal the numbers entry at the same index, so every test that
	 * reads the board also checks that views and model agree.
	 */
	private static int[] board(FifteenActivity a)
	{
		int[] shown = new int[a.numbersView.size()];
		for(int i = 0; i < shown.length; i++)
		{
			shown[i] = a.numbersView.get(i).number;
			assertEquals(a.numbers.get(i), shown[i]);
		}
		return shown;
	}

	private static void setBoard(FifteenActivity a, int... values)
	{
		// Only the list is replaced; drawCellMap must then rebuild numbersView from it, or board
		// would see stale tiles.
		a.numbers = new ArrayList();
		for(int v : values)
			a.numbers.add(v);
		a.drawCellMap();
	}

	private static void touch(View v)
	{
		// Sends only an ACTION_DOWN at (1,1) with no matching up event.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
	}

	private static void endAnimation()
	{
		// Runs main-looper work due within 400 ms, which the tests take to cover a slide
		// animation.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** Creates the options menu as the activity does and selects an item of it. */
	private static void menu(FifteenActivity a, int id)
	{
		RoboMenu menu = new RoboMenu(a);
		assertTrue(a.onCreateOptionsMenu(menu));
		MenuItem item = menu.findItem(id);
		assertNotNull(item.getIcon());
		assertTrue(a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, item));
	}

	private static View content(FifteenActivity a)
	{
		// The first child of the content frame is the view last set as content, and tests compare
		// it to mainLayout by identity.
		return ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
	}

	/** Holds 0..n²-1 once each and can be reached from the solved board by slides of the blank. */
	private static void assertShuffledBoard(int[] b, int n)
	{
		int[] sorted = b.clone();
		Arrays.sort(sorted);
		for(int i = 0; i < n * n; i++)
			assertEquals(i, sorted[i]);
		int inversions = 0, blank = 0;
		for(int i = 0; i < b.length; i++)
		{
			if(b[i] == 0)
				blank = i;
			for(int j = i + 1; j < b.length; j++)
				if((b[i] == 0 ? n * n : b[i]) > (b[j] == 0 ? n * n : b[j]))
					inversions++;
		}
		// Distance of the blank from the bottom-right cell; e.g. one slide from SOLVED gives blank
		// 14, distance 1 and one inversion (16 before 15), so both parities are 1.
		int blankDistance = (n - 1 - blank / n) + (n - 1 - blank % n);
		assertEquals(blankDistance % 2, inversions % 2);
	}

	@Test
	public void startShowsSavedSizeMarkedAndAShuffledBoard()
	{
		FifteenActivity a = start();
		assertEquals(4, a.columnsCount);
		assertEquals(4, a.selectors.size());
		for(int i = 0; i < 4; i++)
		{
			assertEquals(i + 3, a.selectors.get(i).columnsCount);
			// Selectors offer sizes 3 to 6, and only the one for size 4 starts marked.
			assertEquals(i == 1, a.selectors.get(i).selected);
		}
		int[] shown = board(a);
		assertFalse(Arrays.equals(SOLVED, shown));
		assertShuffledBoard(shown, 4);
	}

	@Test
	public void moveSlidesTheLineTowardsTheBlankOnlyForTilesInLine()
	{
		FifteenActivity a = start();
		setBoard(a, SOLVED);
		// Tile 1 is in neither the blank's row nor its column, and index 15 is the blank itself,
		// so neither touch changes the board.
		touch(a.numbersView.get(0));
		touch(a.numbersView.get(15));
		endAnimation();
		assertArrayEquals(SOLVED, board(a));

		// Tile 14 shares the blank's row, so 14 and 15 slide right; the touch on index 14 comes
		// before the animation ends, and the expected board shows only the first slide.
		touch(a.numbersView.get(13));
		touch(a.numbersView.get(14));
		endAnimation();
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 0, 14, 15}, board(a));

		// Tile 6 shares the blank's column, so 6 and 10 slide down and the blank moves to index 5.
		touch(a.numbersView.get(5));
		endAnimation();
		assertArrayEquals(new int[] {1, 2, 3, 4, 5, 0, 7, 8, 9, 6, 11, 12, 13, 10, 14, 15}, board(a));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void winningMoveOpensTheDialogWhoseButtonReshuffles()
	{
		FifteenActivity a = start();
		// Only tile 12 below the blank is out of place, so one touch on it solves the board.
		setBoard(a, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 0, 13, 14, 15, 12);
		touch(a.numbersView.get(15));
		endAnimation();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertEquals(a.getString(R.string.string_cool), shadowOf(dialog).getTitle().toString());
		assertEquals(a.getString(R.string.string_win), shadowOf(dialog).getMessage().toString());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Lets work posted by the button click run before the board is read.
		shadowOf(Looper.getMainLooper()).idle();
		int[] shuffled = board(a);
		assertFalse(Arrays.equals(SOLVED, shuffled));
		assertShuffledBoard(shuffled, 4);
	}

	@Test
	public void selectorMarksAloneSavesAndRebuildsTheBoardAtItsSize()
	{
		FifteenActivity a = start();
		touch(a.selectors.get(0));
		for(int i = 0; i < 4; i++)
			assertEquals(i == 0, a.selectors.get(i).selected);
		// The chosen size is stored under "ColumnsCount" in "FifteenPref".
		assertEquals(3, a.getSharedPreferences("FifteenPref", 0).getInt("ColumnsCount", 4));
		assertShuffledBoard(board(a), 3);

		// A fresh activity reads the saved size back.
		FifteenActivity next = start();
		assertEquals(3, next.columnsCount);
		assertTrue(next.selectors.get(0).selected);
		assertShuffledBoard(board(next), 3);
	}

	@Test
	public void shakeReshufflesAndBringsTheBoardBackFromAbout()
	{
		FifteenActivity a = start();
		setBoard(a, SOLVED);
		menu(a, 1);
		int[] shaken = board(a);
		assertFalse(Arrays.equals(SOLVED, shaken));
		assertShuffledBoard(shaken, 4);

		menu(a, 2);
		// Shake while the about screen shows must also restore mainLayout.
		menu(a, 1);
		assertTrue(content(a) == a.mainLayout);
		assertShuffledBoard(board(a), 4);
	}

	@Test
	public void aboutShowsVersionAndBackShowsTheBoardAsItWas()
	{
		FifteenActivity a = start();
		int[] before = board(a);
		menu(a, 2);
		ViewGroup about = (ViewGroup) content(a);
		assertEquals(a.getString(R.string.string_version), ((TextView) about.getChildAt(0)).getText().toString());
		Button back = (Button) about.getChildAt(1);
		assertEquals(a.getString(R.string.button_back), back.getText().toString());

		back.performClick();
		assertTrue(content(a) == a.mainLayout);
		// Returning from about keeps the same board, not a new shuffle.
		assertArrayEquals(before, board(a));
	}

	@Test
	public void closeFinishes()
	{
		FifteenActivity a = start();
		menu(a, 3);
		assertTrue(a.isFinishing());
	}

	@Test
	public void tilesAndSelectorsDrawTheirNumbers()
	{
		FifteenActivity a = start();
		setBoard(a, SOLVED);
		// Lets layout run so the views get nonzero sizes before drawing.
		shadowOf(Looper.getMainLooper()).idle();
		CustomDrawableView tile = a.numbersView.get(6);
		assertTrue(tile.isShown());
		assertTrue(tile.getWidth() > 0 && a.selectors.get(2).getHeight() > 0);

		assertEquals("7", drawnText(tile));
		// The blank tile draws no text; selector index 2 is size 5.
		assertEquals("", drawnText(a.numbersView.get(15)));
		assertEquals("5", drawnText(a.selectors.get(2)));
	}

	private static String drawnText(View v)
	{
		// The shadow canvas records each drawText call, and this joins all of their strings in
		// order.
		Canvas canvas = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
		v.draw(canvas);
		StringBuilder text = new StringBuilder();
		for(int i = 0; i < shadowOf(canvas).getTextHistoryCount(); i++)
			text.append(shadowOf(canvas).getDrawnTextEvent(i).text);
		return text.toString();
	}
}
