/*
 * A libGDX fragment that creates MainGame and returns its view stacked in a FrameLayout under a
 * hidden chat layout. The tablet flag must be set through setTablet before onCreateView, because
 * createGame reads it there. onDestroy and onDetach both null out the backend fields and the game.
 * This leaves the fragment holding no game or backend objects once the activity tears it down.
 */
package com.dralevia.deeptown;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.badlogic.gdx.backends.android.AndroidFragmentApplication;
import com.dralevia.deeptown.platform.AndroidPlatformContext;
import com.dralevia.deeptownmod.R;
import com.tracking.Tracker;
import com.gartevik.demolisher.MainGame;

public class GameFragment extends AndroidFragmentApplication {
   private boolean tablet;
   public MainGame game;

   /**
    * Call before the fragment's view is created; createGame passes this value to the MainGame
    * constructor.
    */
   public void setTablet(boolean tablet) {
      this.tablet = tablet;
   }

   @Override
   public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      AndroidApplicationConfiguration configuration = new AndroidApplicationConfiguration();
      configuration.useImmersiveMode = true;
      // The game must exist before initializeForView, which receives it as the listener.
      this.createGame();
      View chatLayout = inflater.inflate(R.layout.layout_chat,container,false);
      // The chat layout starts hidden. It is added after the game view, so it draws on top of the
      // game when made visible.
      chatLayout.setVisibility(View.GONE);
      View gameView = this.initializeForView(this.game, configuration);
      FrameLayout gameLayout = new FrameLayout(getContext());
      gameLayout.addView(gameView);
      gameLayout.addView(chatLayout);
      return gameLayout;
   }
   protected void createGame() {
      this.game = new MainGame(tablet);
      // Every new game gets a Tracker built on this fragment's context.
      this.game.tracker = new Tracker(new AndroidPlatformContext(getContext()));
   }

   @Override
   public void onDestroy() {
      // The input processor is cleared before input itself is set to null, since the call needs
      // the input object.
      this.listener = null;
      input.setInputProcessor(null);
      this.input = null;
      this.graphics = null;
      this.net = null;
      this.files = null;
      this.audio = null;
      this.clipboard = null;
      this.game = null;
      super.onDestroy();
      Log.v("com.dralevia.deeptown", "Fragment destroyed");
   }

   @Override
   public void onDetach() {
      this.input = null;
      this.graphics = null;
      this.net = null;
      this.files = null;
      this.audio = null;
      this.game = null;
      super.onDetach();
   }
}
