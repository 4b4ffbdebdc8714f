package com.evsara.snsutils;

/** Delegate of SNSServerHelper: the start-up steps it hands back to the game. */
public interface SNSApplicationListener {
	void startMainActivity();
	void loadConfigFiles();
	void loadSaveData();
	void startGameScene();
}
