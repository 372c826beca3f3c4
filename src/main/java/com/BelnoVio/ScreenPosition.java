package com.BelnoVio;

/** The sprite's place on the screen, each with its own GIF. */
enum ScreenPosition {
  SCREEN_LEFT, SCREEN_RIGHT, SCREEN_CENTER, SCREEN_CLICK
}
