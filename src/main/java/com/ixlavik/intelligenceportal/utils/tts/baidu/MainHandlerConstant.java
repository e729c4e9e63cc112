package com.ixlavik.intelligenceportal.utils.tts.baidu;

/** What the synthesizer reports to the item's handler. */
public interface MainHandlerConstant {
	/** A status text for the log. */
	int PRINT = 0;
	int UI_CHANGE_INPUT_TEXT_SELECTION = 1;
	int UI_CHANGE_SYNTHES_TEXT_SELECTION = 2;
	/** The engine is ready: cached texts may be spoken. */
	int INIT_SUCCESS = 3;
}
