/*
 * Stand-in for the Nokia UI API's FullCanvas, which no package registry serves. It is not Nokia's
 * code: a Canvas that turns full-screen mode on, which is all the game needs of it.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Nokia's FullCanvas also defines soft-key code constants; this stub declares nothing beyond its
 * constructor.
 */
public abstract class FullCanvas extends Canvas {

  protected FullCanvas() {
    setFullScreenMode(true);
  }
}
