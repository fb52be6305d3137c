/*
 * Runs the sliding-number puzzle on an N×N board, where N is chosen from 3 to 6 by a row of
 * selectors and kept in shared preferences. The board state lives in the numbers list, indexed
 * row*columnsCount+column with 0 as the empty cell. drawCellMap rebuilds one CustomDrawableView
 * per entry in that same order. A touch on a tile in the empty cell's row or column starts slide
 * animations; when the animation of the tile next to the gap ends, AnimationEnd applies the move
 * to numbers, redraws and checks for the solved order. LoadMetrics must run before views are
 * built, since it sizes cells from the screen and board size.
 */
package com.rallezo.Fifteen;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

public class FifteenActivity extends Activity
{
	/**
	 * Tile views in the same row-major order as numbers, so GetCell(pos) returns the view for
	 * board position pos.
	 */
	ArrayList<CustomDrawableView> numbersView;
	/**
	 * Current board as boxed Integers; winArray holds the solved order 1..N*N-1 followed by 0.
	 */
	ArrayList numbers;
	ArrayList winArray;
	LinearLayout mainLayout;
	public int columnsCount;
    double cellWidth = 0.0f;
    double cellMargin = 0.0f;
    float cellTextSize = 0.0f;
    float selectorTextSize;
    /**
     * Distance between the origins of neighbouring tiles (minSize/columnsCount), used as the slide
     * offset of one step.
     */
    float cellDistance = 0.0f;
    float screenWidth, screenHeight;
    LinearLayout cellsLayout;
    ArrayList<SelectorView> selectors;
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
	    SharedPreferences settings = getSharedPreferences("FifteenPref", MODE_PRIVATE);
	    // Falls back to a 4×4 board when no size has been saved yet.
	    columnsCount = settings.getInt("ColumnsCount", 4);
	    Log.v("columnsCountPref", String.valueOf(columnsCount));
	    selectors = new ArrayList<SelectorView>();
		LoadMetrics();
		
	    int selectorsCount = 4;
	    // Selectors share the screen width minus the padding on both sides. They take 80% of the
	    // height left below a square board of screenWidth, and the other 20% is split evenly as
	    // their top and bottom margins. For 480×800 the height becomes 750, the leftover is 270,
	    // so the selector is 216 high with 27 px above and below.
	    float selectorWidth = (float) (screenWidth - 2*cellMargin)/selectorsCount;
	    float selectorHeight = (screenHeight - screenWidth) * 0.8f; 
	    float topMargin = screenHeight - screenWidth - selectorHeight;

	    mainLayout = new LinearLayout(this);
	    mainLayout.setOrientation(LinearLayout.VERTICAL);
	    mainLayout.setGravity(Gravity.CENTER);
	    mainLayout.setVerticalGravity(Gravity.TOP);
	    mainLayout.setClipChildren(false);

	    LinearLayout selectorLayout = new LinearLayout(this);
	    selectorLayout.setOrientation(LinearLayout.HORIZONTAL);
	    selectorLayout.setGravity(Gravity.CENTER);
	    selectorLayout.setVerticalGravity(Gravity.CENTER);
	    selectorLayout.setPadding((int)cellMargin, (int)cellMargin, (int)cellMargin, (int)cellMargin);
	    
	    Log.v("selectorHeight", String.valueOf(selectorHeight));
	    Log.v("cellTextSize", String.valueOf(cellTextSize));
	    
	    // Caps the selector text at half the selector height when the cell text would exceed it;
	    // otherwise the size computed in LoadMetrics stays.
	    if(cellTextSize > selectorHeight*0.5f)
	    	selectorTextSize = selectorHeight*0.5f;

	    // one selector per board size, from 3x3 up
	    for(int i = 3; i < selectorsCount + 3; i++)
	    {
		    SelectorView sv = new SelectorView(this);
		    sv.mMarginTop = 0.5f*topMargin;
		    sv.mMarginBottom = 0.5f*topMargin;
		    sv.setWidth(selectorWidth);
		    sv.setHeight(selectorHeight);
		    sv.setTextSize(selectorTextSize);
		    sv.columnsCount = i;
		    if(i == columnsCount)
		    	sv.selected = true;
		    else
		    	sv.selected = false;
		    sv.currentActivity = this;
		    selectors.add(sv);
		    selectorLayout.addView(sv);
	    }

	    mainLayout.addView(selectorLayout);
	    
	    cellsLayout = new LinearLayout(this);
	    cellsLayout.setOrientation(LinearLayout.VERTICAL);
	    cellsLayout.setGravity(Gravity.CENTER);
	    cellsLayout.setClipChildren(false);      
	    
	    mainLayout.addView(cellsLayout);
	    
	    setContentView(mainLayout);
	    
	    // The board must be filled before drawCellMap, which reads numbers for every position.
	    shakeNumbers();
	    drawCellMap();
	}
	
	/**
	 * Derives all sizes from the shorter screen side, minus 50 px of height. Tile width is 85% of
	 * a grid step and the margin 7.5% per side, so a tile plus margins fills exactly one step.
	 * With minSize 480 and 4 columns the step is 120, the width 102, the margin 9 and the text
	 * 102/60*24 = 40.8. The selector text uses the 4-column value whatever the board size.
	 */
	private void LoadMetrics()
	{
		DisplayMetrics metrics = new DisplayMetrics();
	    getWindowManager().getDefaultDisplay().getMetrics(metrics);
	    screenWidth = metrics.widthPixels;
	    screenHeight = metrics.heightPixels - 50;
	    float minSize;
	    if(screenWidth >= screenHeight)
	    	minSize = screenHeight;
	    else
	    	minSize = screenWidth;
	    cellWidth = minSize / columnsCount * 0.85;
	    cellMargin = minSize / columnsCount * 0.075;
	    cellTextSize = (float) (cellWidth / 60 * 24);
	    cellDistance = minSize / columnsCount;
	    selectorTextSize = (float) (minSize / 4 * 0.85 / 60 * 24);
	}
	
	// Starts from the solved board and makes random moves of the empty cell
	private void shakeNumbers()
	{
		winArray = new ArrayList();
		numbers = new ArrayList();
	    for(int i = 1; i < columnsCount * columnsCount; i++)
	    {
	    	winArray.add(i);
	    	numbers.add(i);
	    }
	    winArray.add(0);
	    numbers.add(0);
	    int zeroPosition = columnsCount * columnsCount - 1;
	    
	    Random r = new Random();
	    
	    for(int i = 1; i < columnsCount * 50; i++)
	    {
			 int j = r.nextInt(4);
			 int nextPosition = 0;
			 switch(j)
			 { 
		      case 0: // вгору
		    	 if(GetRowIndex(zeroPosition) > 0)
		    	 {
		    		 // One row up: subtracting a row from a position is the same as subtracting
		    		 // columnsCount from its index.
		    		 nextPosition = (GetRowIndex(zeroPosition) - 1) * columnsCount + GetColumnIndex(zeroPosition);
		    		 SwapNumbers(zeroPosition, nextPosition);
		    		 zeroPosition = nextPosition;
		    	 }
		            
		         break;
		      case 1: // праворуч
		    	  if(GetColumnIndex(zeroPosition) < columnsCount - 1)
		    	  {
		    		  nextPosition = GetRowIndex(zeroPosition) * columnsCount + GetColumnIndex(zeroPosition) + 1;
		    		  SwapNumbers(zeroPosition, nextPosition);
		    		  zeroPosition = nextPosition;
		    	  }
		            
		         break;
		      case 2: // вниз
		    	  if(GetRowIndex(zeroPosition) < columnsCount - 1)
		    	  {
		    		  nextPosition = (GetRowIndex(zeroPosition) + 1) * columnsCount + GetColumnIndex(zeroPosition);
		    		  SwapNumbers(zeroPosition, nextPosition);
		    		  zeroPosition = nextPosition;
		    	  }
		            
		         break;
		      case 3: // ліворуч
		    	  if(GetColumnIndex(zeroPosition) > 0)
		    	  {
		    		  nextPosition = GetRowIndex(zeroPosition) * columnsCount + GetColumnIndex(zeroPosition) - 1;
		    		  SwapNumbers(zeroPosition, nextPosition);
		    		  zeroPosition = nextPosition;
		    	  }
		            
		         break;
			 }
	    }
	}
	
	private int GetZeroPosition()
	{
		for(int i = 0; i < columnsCount * columnsCount; i++)
		{
			if(numbers.get(i).toString() == "0")
				return i;
		}
		return 0;
	}
	
	private CustomDrawableView GetCell(int pos)
	{
		return numbersView.get(pos);
	}
	
	/**
	 * Exchanges only the shown numbers of two views; their grid positions stay as they are.
	 */
	public void SwapCells(CustomDrawableView cell1, CustomDrawableView cell2)
	{
		int temp = cell2.number;
		cell2.number = cell1.number;
		cell1.number = temp;
	}
	
	public void SwapNumbers(int pos1, int pos2)
	{
		
		// The raw list stores boxed values, so both are read back through toString and parsed
		// before being stored crosswise.
		int temp1 = Integer.valueOf(numbers.get(pos1).toString());
		int temp2 = Integer.valueOf(numbers.get(pos2).toString());
		
		numbers.set(pos1, temp2);
		numbers.set(pos2, temp1);
	}
	
	private CustomDrawableView GetNewCell(int pos, int num)
	{
		CustomDrawableView cell = new CustomDrawableView(this);
		cell.setMargin((float) cellMargin);
		cell.setWidth((float) cellWidth);
		cell.setHeight((float) cellWidth);
		cell.setTextSize(cellTextSize);
		cell.setColor(Color.WHITE);
		cell.number = num;
		cell.rowIndex = GetRowIndex(pos);
		cell.columnIndex = GetColumnIndex(pos);
	    cell.currentActivity = this;
	    return cell;
	}
	
	public void drawCellMap()
	{		
		cellsLayout.removeAllViews();
	    // Old views are dropped and replaced, which also discards any animation still attached to
	    // them.
	    numbersView = new ArrayList<CustomDrawableView>();
		for(int i = 0; i < columnsCount; i++)
		{
		    LinearLayout lineLayout = new LinearLayout(this);
		    lineLayout.setOrientation(LinearLayout.HORIZONTAL);
		    lineLayout.setClipChildren(false);
		    cellsLayout.addView(lineLayout);
			for(int j = 0; j < columnsCount; j++)
			{
			    int pos = columnsCount * i + j;

				int num = Integer.valueOf(numbers.get(pos).toString());
			    CustomDrawableView cell = GetNewCell(pos, num);
			    
			    numbersView.add(cell);
			    lineLayout.addView(cell);
			}
		}

	}
	
	/**
	 * Move endpoints saved by clickOnCell and read back by AnimationEnd: from is the empty cell,
	 * to is the touched tile.
	 */
	private int fromRow;
	private int fromColumn;
	private int toRow;
	private int toColumn;
	private boolean blockAnimation = false;
	
	// Animates every cell between the touched one and the empty cell towards the empty cell
	public void clickOnCell(CustomDrawableView cellView)
	{
		// While a slide is animating, touches are ignored; the flag is cleared only in
		// AnimationEnd. A tile outside the empty cell's row and column starts nothing and leaves
		// the flag false.
		if(blockAnimation == false)
		{
			CustomDrawableView zeroCell = GetZeroCell();
			fromRow = zeroCell.rowIndex;
			fromColumn = zeroCell.columnIndex;
			toRow = cellView.rowIndex;
			toColumn = cellView.columnIndex;
			
			if(zeroCell.rowIndex == cellView.rowIndex)
			{
				int i = 0;
				// Positive means the touched tile lies to the left of the gap. Tiles from the
				// touched one up to the gap's neighbour are each animated one step, and only the
				// neighbour (i == 1) gets the end listener.
				int positiveDirection = zeroCell.columnIndex - cellView.columnIndex;
				if(positiveDirection > 0)
				{
					for(i = positiveDirection; i > 0; i--)
					{
						ViewAnimation ev = GetViewAnimation(true, i, (i == 1));
						blockAnimation = true;
						int positionOfCell = zeroCell.rowIndex * columnsCount + zeroCell.columnIndex - i;
						CustomDrawableView nextCell = GetCell(positionOfCell);
						nextCell.startAnimation(ev);
					}
				}

				i = 0;
				int negativeDirection = positiveDirection;
				// Tiles to the right of the gap, counted outward from it; the first one (offset
				// -1) is the neighbour carrying the end listener.
				while(negativeDirection < 0)
				{
					i++;
					ViewAnimation ev = GetViewAnimation(true, negativeDirection, (negativeDirection == -1));
					blockAnimation = true;
					int positionOfCell = zeroCell.rowIndex * columnsCount + zeroCell.columnIndex + i;
					CustomDrawableView nextCell = GetCell(positionOfCell);
					nextCell.startAnimation(ev);
					negativeDirection++;
				}
			}
	    
			if(zeroCell.columnIndex == cellView.columnIndex)
			{
				int positiveDirection = zeroCell.rowIndex - cellView.rowIndex;
				// The loop counts positiveDirection down to 0, so the negative branch below runs
				// only when the touched tile is below the gap.
				for(; positiveDirection > 0; positiveDirection--)
				{
					ViewAnimation ev = GetViewAnimation(false, positiveDirection, (positiveDirection == 1));
					blockAnimation = true;
					int positionOfCell = (zeroCell.rowIndex - positiveDirection) * columnsCount + zeroCell.columnIndex;
					CustomDrawableView nextCell = GetCell(positionOfCell);
					nextCell.startAnimation(ev);
				}
				int i = 0;
				int negativeDirection = positiveDirection;
				while(negativeDirection < 0)
				{
					i++;
					ViewAnimation ev = GetViewAnimation(false, negativeDirection, (negativeDirection == -1));
					blockAnimation = true;
					int positionOfCell = (zeroCell.rowIndex + i) * columnsCount + zeroCell.columnIndex;
					CustomDrawableView nextCell = GetCell(positionOfCell);
					nextCell.startAnimation(ev);
					negativeDirection++;
				}
			}
		}
	}
	
	/**
	 * Returns a one-step translation of cellDistance whose axis and sign follow isRow and the sign
	 * of currentPosition. The end listener is attached only to the animation flagged as last, so
	 * AnimationEnd runs once per move.
	 */
	private ViewAnimation GetViewAnimation(boolean isRow, int currentPosition, boolean endOfAnimation)
	{
		ViewAnimation ev = new ViewAnimation();
		if(isRow)
		{
			if(currentPosition > 0)
				ev.setmXY(cellDistance, 0);
			else
				ev.setmXY(-cellDistance, 0);
		}
		
		if(!isRow)
		{
			if(currentPosition > 0)
				ev.setmXY(0, -cellDistance);
			else
				ev.setmXY(0, cellDistance);
		}
		
		if(endOfAnimation)
		{
			ev.setAnimationListener(new Animation.AnimationListener()
			{
				public void onAnimationEnd(Animation animation)
				{
					AnimationEnd();
				}

				public void onAnimationRepeat(Animation animation)
				{
				
				}

				public void onAnimationStart(Animation animation)
				{
				
				}
			});
		}
		return ev;
	}
	
	/**
	 * Replays the slide on numbers by walking the 0 step by step from the saved gap position to
	 * the touched one. Example on 4 columns: the gap at (2,3) and the touch at (2,1) give i = 2,
	 * and the 0 moves from index 11 to 10 to 9.
	 */
	public void AnimationEnd()
	{
		blockAnimation = false;
		
		int zeroPosition = fromRow * columnsCount + fromColumn;
		if(fromRow == toRow)
		{
			int i = fromColumn - toColumn;
			while(i > 0)
			{
				int nextPosition = GetRowIndex(zeroPosition) * columnsCount + GetColumnIndex(zeroPosition) - 1;
				SwapNumbers(zeroPosition, nextPosition);
				zeroPosition = nextPosition;
				i--;
			}
			
			while(i < 0)
			{
				int nextPosition = GetRowIndex(zeroPosition) * columnsCount + GetColumnIndex(zeroPosition) + 1;
				SwapNumbers(zeroPosition, nextPosition);
				zeroPosition = nextPosition;
				i++;
			}
		}
		
		if(fromColumn == toColumn)
		{
			int i = fromRow - toRow;
			while(i > 0)
			{
				int nextPosition = (GetRowIndex(zeroPosition) - 1) * columnsCount + GetColumnIndex(zeroPosition);
				SwapNumbers(zeroPosition, nextPosition);
				zeroPosition = nextPosition;
				i--;
			}
			
			while(i < 0)
			{
				int nextPosition = (GetRowIndex(zeroPosition) + 1) * columnsCount + GetColumnIndex(zeroPosition);
				SwapNumbers(zeroPosition, nextPosition);
				zeroPosition = nextPosition;
				i++;
			}
		}
		
		// Rebuilding the views shows the new order and removes the finished animations before the
		// win check.
		drawCellMap();
		checkWin();
	}
	
	public void RefreshCellMap()
	{
		for(int i = 0; i < columnsCount * columnsCount; i++)
		{
			int num = Integer.valueOf(numbers.get(i).toString());
		    CustomDrawableView cell = GetCell(i);
		    cell.number = num;
			cell.clearAnimation();
		}
		cellsLayout.invalidate();
	}
	
	private void checkWin()
	{
	    // Element-wise equals on the two arrays; pressing OK in the dialog starts a fresh shuffle
	    // on the same board size.
	    if(Arrays.equals(winArray.toArray(), numbers.toArray()))
	    {
		   AlertDialog.Builder builder = new AlertDialog.Builder(this);
		   builder.setTitle(R.string.string_cool);
		   builder.setPositiveButton("ОК", new DialogInterface.OnClickListener()
		   {
			 public void onClick(DialogInterface dialog, int which)
			 {
				shakeNumbers();
				drawCellMap();
			 }
		   });
		   builder.setMessage(R.string.string_win);
		   AlertDialog ad = builder.create();
		
		   ad.show();
	    }
	}
	
	/**
	 * Row-major conversion, e.g. position 9 on 4 columns is row 2, column 9-2*4 = 1.
	 */
	public int GetRowIndex(int posNum)
	{
		return posNum / columnsCount;
	}
	
	public int GetColumnIndex(int posNum)
	{
		int rowIndex = GetRowIndex(posNum);
		return posNum - rowIndex * columnsCount;
	}
	
	/**
	 * Finds the gap by scanning the views rather than numbers; returns null if no view holds 0.
	 */
	private CustomDrawableView GetZeroCell()
	{
		for(int i = 0; i < columnsCount * columnsCount; i++)
		{
			CustomDrawableView testView = GetCell(i);
			if(testView.number == 0)
				return testView;
		}
		return null;
	}
	
	public boolean onCreateOptionsMenu(Menu menu)
	{
	    // The item ids 1, 2 and 3 are the ones matched in onOptionsItemSelected.
	    menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_shake).setIcon(R.drawable.ic_menu_refresh);
	    menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_about).setIcon(R.drawable.ic_menu_help);
	    menu.add(Menu.NONE, 3, Menu.NONE, R.string.menu_close).setIcon(R.drawable.ic_menu_close_clear_cancel);

	    return true;
	}

	public boolean onOptionsItemSelected(MenuItem item)
	{
	  if(item.getItemId()==1)
	  {
	    // The main layout is restored first, so a shuffle chosen from the about screen shows the
	    // board again.
	    setContentView(mainLayout);
	    shakeNumbers();
	    drawCellMap();
	  }
	  if(item.getItemId()==2)
	  {
	    setContentView(R.layout.about);
	  }
	  if(item.getItemId()==3)
	  {
	    finish();
	  }
	  return true;
	}
	
	/**
	 * Deselects every selector, marks the chosen one and redraws both. The new size is committed
	 * to preferences, and sizes are recomputed before the board is reshuffled and rebuilt, since
	 * both of those steps depend on columnsCount and the cell metrics.
	 */
	public void clickOnSelector(SelectorView selectedView)
	{
		for(int i = 0; i < selectors.size(); i++)
		{
			SelectorView sv = selectors.get(i);
			if(sv.selected)
			{
				 sv.selected = false;
				 sv.invalidate();
			}
		}
		selectedView.selected = true;
		selectedView.invalidate();
		columnsCount = selectedView.columnsCount;

	    SharedPreferences settings = getSharedPreferences("FifteenPref", MODE_PRIVATE);
	    SharedPreferences.Editor editor = settings.edit();
	    editor.putInt("ColumnsCount", columnsCount);
	    editor.commit();
	    
		LoadMetrics();
		shakeNumbers();
		drawCellMap();
	}
	
	/**
	 * Returns from the about screen to the game layout kept in mainLayout.
	 */
	public void clickOnBackButton(View view)
	{
		setContentView(mainLayout);
	}
}
