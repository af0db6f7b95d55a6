/*
 * Runs the pause menu for the game. State 0 draws a centered list of five options. States 1, 2 and
 * 3 hand painting to a CreditsScreen panel for sound, help or the exit confirmation. handleKey
 * moves the selection, opens panels, toggles game.soundOn, or changes game.screen to leave the
 * menu; panels are created when opened and dropped when closed.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class MenuScreen {
   public GameCanvas game;
   /**
    * 0 is the option list, 1 the sound panel, 2 the help panel and 3 the exit confirmation.
    */
   public int state = 0;
   public static String instruction = "Инструкция: |Перемещайте кубик так,|чтобы поставить его|красной точкой вверх|на место прозрачного|кубика.";
   public String[] options = new String[]{"ПРОДОЛЖИТЬ", "ЗВУК", "ПОМОЩЬ", "В МЕНЮ", "ВЫХОД"};
   public int selected = 0;
   public CreditsScreen soundPanel;
   public CreditsScreen helpPanel;
   public CreditsScreen exitPanel;

   public MenuScreen(GameCanvas game) {
      this.game = game;
      this.reset();
   }

   public final void reset() {
      // The constructor also calls this, so creating the menu switches the game to screen 301 and
      // pauses the music.
      this.game.screen = 301;
      this.state = 0;
      this.selected = 0;
      this.game.pauseMusic();
   }

   public final void paint(Graphics graphics) {
      switch(this.state) {
      case 0:
         graphics.setColor(0);
         graphics.setFont(Ui.font);
         graphics.setClip(0, 0, 240, 320);
         graphics.fillRect(0, 0, 240, 320);
         // Centers the block of options on the 320-pixel height. For example, with a lineHeight of
         // 14, the five rows take 5*22 = 110 pixels and start at y = 160 - 55 = 105.
         int y = 160 - this.options.length * (Ui.lineHeight + 8) / 2;

         for(int i = 0; i < this.options.length; ++i) {
            if (this.selected == i) {
               graphics.setColor(16777215);
               graphics.fillRect(20, y + 3, 200, Ui.lineHeight + 2);
               graphics.setColor(0);
               // Anchor 17 is HCENTER|TOP, so text at x 120 is centered on the 240-pixel width.
               graphics.drawString(this.options[i], 120, y + 4, 17);
            } else {
               graphics.setColor(16777215);
               graphics.drawString(this.options[i], 120, y + 4, 17);
            }

            y += Ui.lineHeight + 8;
         }

         return;
      case 1:
         this.soundPanel.paint(graphics);
         return;
      case 2:
         this.helpPanel.paint(graphics);
         return;
      case 3:
         this.exitPanel.paint(graphics);
         break;
      default:
      }
   }

   public final void handleKey(int key) {
      switch(this.state) {
      case 0:
         switch(key) {
         // Key -7 resumes the game directly, the same as choosing the first option.
         case -7:
            this.game.screen = 30;
            this.game.resumeMusic();
            return;
         case -6:
         case -5:
         case Canvas.KEY_NUM5:
            switch(this.selected) {
            case 0:
               this.game.screen = 30;
               this.game.resumeMusic();
               return;
            case 1:
               this.state = 1;
               // A fresh panel is built each time it opens, and its text reflects game.soundOn at
               // that moment.
               this.soundPanel = new CreditsScreen();
               if (this.game.soundOn) {
                  this.soundPanel.setText("Звук: да");
               } else {
                  this.soundPanel.setText("Звук: нет");
               }

               this.soundPanel.setCaption("", "");
               return;
            case 2:
               this.state = 2;
               this.helpPanel = new CreditsScreen();
               this.helpPanel.setText(instruction);
               this.helpPanel.setCaption("", "");
               return;
            case 3:
               this.state = 3;
               this.exitPanel = new CreditsScreen();
               this.exitPanel.setText("ВЫЙТИ В МЕНЮ");
               this.exitPanel.setCaption("", "");
               return;
            case 4:
               this.game.showExitDialog();
               return;
            default:
               return;
            }
         case -4:
         case -3:
         default:
            return;
         case -2:
            // The selection wraps in both directions, so it always stays within
            // 0..options.length-1.
            ++this.selected;
            if (this.selected >= this.options.length) {
               this.selected = 0;
            }

            return;
         case -1:
            --this.selected;
            if (this.selected < 0) {
               this.selected = this.options.length - 1;
            }

            return;
         }
      case 1:
         // A key not handled here falls through into the state-2 switch, which only returns for
         // any key.
         switch(key) {
         case -7:
            this.state = 0;
            this.soundPanel = null;
            this.helpPanel = null;
            return;
         case -6:
         case -5:
         case Canvas.KEY_NUM5:
            this.game.soundOn = !this.game.soundOn;
            if (this.game.soundOn) {
               this.soundPanel.setText("Звук: да");
            } else {
               this.soundPanel.setText("Звук: нет");
            }

            return;
         }
      case 2:
         switch(key) {
         case -7:
            this.state = 0;
            this.soundPanel = null;
            this.helpPanel = null;
            return;
         default:
            return;
         }
      case 3:
         switch(key) {
         case -7:
            this.state = 0;
            this.exitPanel = null;
            return;
         case -6:
            // Confirming leaves the menu through game screen 10, with 30 and 60 recorded as the
            // screens to follow.
            this.game.nextScreen = 30;
            this.game.followupScreen = 60;
            this.game.screen = 10;
            return;
         default:
            return;
         }
      default:
      }
   }
}
