/*
 * Runs an on-screen letter keyboard for typing a player name, and acts only when the canvas is 640
 * pixels wide. handlePointer turns a touch position into a pending letter, star or space, and
 * marks the key to highlight. paintKeyboard draws the keyboard with that highlight. Once the
 * screen reports the touch released, paintKeyboard appends the pending character to the screen's
 * playerName. The two methods pass work through pendingChar, selectedKey and spaceState, so a
 * touch is committed by the first paint after release.
 */
import javax.microedition.lcdui.Graphics;

public class NameEntryScreen
{
  public int pendingShift;
  /**
   * Letter offset of the touched key, compared with keyMap entries when painting; -1 means no
   * highlight.
   */
  public int selectedKey;
  /**
   * Set to 1 by a touch on the space bar; paintKeyboard resets it to -1 whenever the pending
   * character is not a space.
   */
  public int spaceState;
  // -100: space, -101: star key, otherwise the character to append
  public int pendingChar;
  public int lastKey;
  public AppScreen screen;
  public static ImageRegion[] images;

  public NameEntryScreen(AppScreen screen)
  {
    this.pendingShift = 0;
    this.selectedKey = -1;
    this.spaceState = -1;
    this.pendingChar = -1;
    this.lastKey = -1;
    this.screen = screen; }
  // letter offsets from 'a' per keyboard row, -1 = empty key
  public static int[][] keyMap = {
    //QWERTYUIOP
    {16, 22, 4, 17, 19, 24, 20, 8, 14, 15}, 
    //ASDFGHJKL
    {0, 18, 3, 5, 6, 7, 9, 10, 11, -1}, 
    //ZXCVBNM
    {25, 23, 2, 21, 1, 13, 12, -1, -1, -1} };

  /**
   * Loads the shared images and frame group 1026 that every drawFrame call in paintKeyboard draws
   * from.
   */
  public void loadImages() {
    images = ResourceLoader.loadImages(1032);
    ((AppCanvas) this.screen).loadGroup(1026);
  }

  public void paintKeyboard(Graphics graphics) {
    if (((AppCanvas) this.screen).getScreenWidth() == 640) {
      int keyX = 88;
      int keyY = 147;
      int col = 0;
      int row = 0;
      ((AppCanvas) this.screen).drawFrame(graphics, images, 1026, 0, 80, 142, 0);
 
      // Positions 11, 21, 22 and 30 land on columns the next check skips. That leaves row 1 at
      // positions 12 to 20 (columns 0 to 8) and row 2 at 23 to 29 (columns 0 to 6).
      for (int j = 1; j <= 30; j++) {
        if (j <= 10) row = 0; else if (j >= 11 && j <= 20) row = 1; else if (j <= 30 && j >= 21) row = 2;
        if (j % 11 == 0) { keyY += AppScreen.lineHeight; if (row == 2) keyX = 54; else keyX = 32; } else keyX += 40;
        col = j % 11 - 1 >= 0 ? j % 11 - 1 : 9;
        // Empty keys hold -1, the same value as no selection, so without this skip they would be
        // highlighted whenever nothing is selected.
        if ((col == -1) || ((col == 9) && (row == 1)) || ((col >= 7) && (row == 2))) continue;
        if (this.selectedKey == keyMap[row][col]) {
          int frame;
          // Key frames run 0 to 9 for row 0, 10 to 18 for row 1 and 19 to 25 for row 2, and are
          // drawn at frame+3 past the base, space and star frames. For example A, at row 1 column
          // 0, gives frame 10 and draws frame 13.
          if (row == 0) frame = col; else if (row == 1) frame = col + row * 10; else { frame = col + 1 + row * 9; }
          if (frame <= 28) ((AppCanvas) this.screen).drawFrame(graphics, images, 1026, frame + 3, 80, 142, 0);  }
      }
      if (this.pendingChar != -100) {
        this.spaceState = -1;
      }
      this.screen.log("OUTSIDE  STAR " + this.screen.isStarPressed());
      // The star stays highlighted because pendingChar keeps -101 until handlePointer records
      // another key.
      if ((this.screen.isStarPressed()) || (this.pendingChar == -101))
      { this.screen.log("INSIDE STAR");
        this.selectedKey = -1;
        this.pendingChar = -101;
        ((AppCanvas) this.screen).drawFrame(graphics, images, 1026, 2, 80, 142, 0);
      }
      if (this.spaceState == 1) {
        this.selectedKey = -1;
        ((AppCanvas) this.screen).drawFrame(graphics, images, 1026, 1, 80, 142, 0);
      }
      // Nothing is committed while the touch is still down, when nothing is pending, or for the
      // star, which never adds text.
      if ((!this.screen.touchReleased) || (this.pendingChar == -1) || (this.pendingChar == -101)) {
        if ((this.screen.touchReleased) && (this.pendingChar != -101))
          this.pendingChar = -1;
        return;
      }
      // A space as the very first character is not added; it sets screen.state to 10 instead.
      if (this.pendingChar != -100) {
        this.screen.playerName += (char)this.pendingChar;
      } else if (this.screen.playerName.length() <= 0)
        this.screen.state = 10;
      else {
        this.screen.playerName += " ";
      }
      if (this.screen.letterCount < 6) {
        this.screen.letterCount++;
      }
      this.pendingChar = -1;
    }
  }

/**
 * Letter rows lie in the y bands 145-183, 190-227 and 235-270, with 40-pixel keys every 47 pixels
 * from x 87, 111 and 157. For example x 200, y 150 hits row 0 key 2 (181 to 220), offset 4. That
 * gives 'E' as the first letter and 'e' after it.
 */
public void handlePointer(int x, int y){
	if (((AppCanvas) this.screen).getScreenWidth() == 640){
		int row = 0;
		int i = 0;
		int left = 87;
	      // Letters are taken only while the name is under 6 characters. A matched letter returns
	      // at once, so star and space are checked only when no letter was hit.
	      if ((this.screen.playerName.length() < 6)) {
	    	  if ((y >= 145) && (y < 184)) {
		        for (; i < 10; i++) {
		          if (((x >= left + i * 47) && (x < left + i * 47 + 40)) && (keyMap[row][i] != -1)) {
		            this.selectedKey = keyMap[row][i];
		            if (this.screen.playerName.length() > 0) {
		              this.pendingChar = 'a' + keyMap[row][i];
		            } else {
		              this.pendingChar = 'A' + keyMap[row][i];
		            }
		            return;
		          }
		        }
	    	  } else if ((y >= 190) && (y < 228)) {
	    		  row = 1;
		        for (; i < 9; i++) {
		          if ((x >= left + 24 + i * 47) && (x < left + 24 + i * 47 + 40) && (i != 9)) {
		            this.selectedKey = keyMap[row][i];
		            if (this.screen.playerName.length() > 0) {
		              this.pendingChar = 'a' + keyMap[row][i];
		            } else {
		              this.pendingChar = 'A' + keyMap[row][i];
		            }
		            return;
		          }
		        }
	    	  } else if ((y >= 235) && (y < 271)) {
	    		  row = 2;
		        for (; i < 7; i++) {
		          if ((x >= left + 70 + i * 47) && (x < left + 70 + i * 47 + 40) && (i < 7)) {
		            this.selectedKey = keyMap[row][i];
		            if (this.screen.playerName.length() > 0) {
		              this.pendingChar = 'a' + keyMap[row][i];
		            } else {
		              this.pendingChar = 'A' + keyMap[row][i];
		            }
		            return;
		          }
		        }
	    	  }
	      }
	      // The star area is checked at any name length, and it lies right of row 2's last key
	      // (which ends at x 479), so the two never overlap.
	      if ((x > 497) && (x <= 551) && (y >= 235) && (y <= 275)) {
	        this.pendingChar = -101;
	      }
	      if ((this.screen.playerName.length() < 6) && (x > 182) && (x <= 456) && (y >= 280) && (y <= 320)) {
	        this.spaceState = 1;
	        this.pendingChar = -100;
	      }
	}
}
}
