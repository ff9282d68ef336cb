/*
 * Every public entry point switches to the Android UI thread before it touches views, and the
 * listener is always called back on the libGDX thread through Gdx.app.postRunnable. show rewires
 * the send button and the keyboard's Send action each time it opens, and both lead into close with
 * the trimmed text. close does nothing when the prompt is already hidden, so the several
 * refresh-style calls can fire in any order without extra callbacks.
 */
package com.dralevia.deeptown.chat;

import android.content.Context;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.badlogic.gdx.Gdx;
import com.dralevia.deeptown.AndroidLauncher;
import com.dralevia.deeptownmod.R;
import com.gartevik.demolisher.callbacks.MessageListener;
import com.gartevik.demolisher.social.FacebookParser;

/**
 * The native text prompt behind MainGame.gameServices: the chat layout GameFragment stacks, hidden,
 * over the game. promptMessage shows it with the soft keyboard; sending hands the text to the
 * listener's onMessage, and closing it with no text calls onStart, so the game shows its chat
 * controls again either way. Whenever the guild screen under the prompt changes (refresh,
 * refreshServices, onNavigate, onGuildCreateRequested) an open prompt is closed.
 */
public class ChatView implements FacebookParser {
   private final AndroidLauncher launcher;
   /**
    * Set by the game and possibly null; with no listener, close only hides the prompt.
    */
   private MessageListener listener;

   public ChatView(AndroidLauncher launcher) {
      this.launcher = launcher;
   }

   @Override
   public void setMessageListener(MessageListener listener) {
      this.listener = listener;
   }

   @Override
   public void promptMessage() {
      this.launcher.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            ChatView.this.show();
         }
      });
   }

   @Override
   public void dismiss() {
      this.launcher.runOnUiThread(new Runnable() {
         @Override
         public void run() {
            ChatView.this.close(null);
         }
      });
   }

   @Override
   public void refresh() {
      this.dismiss();
   }

   @Override
   public void refreshServices() {
      this.dismiss();
   }

   @Override
   public void onNavigate() {
      this.dismiss();
   }

   @Override
   public void onGuildCreateRequested() {
      this.dismiss();
   }

   private void show() {
      View root = this.launcher.findViewById(R.id.chat_root);
      final EditText input = (EditText) this.launcher.findViewById(R.id.chat_input);
      // If the layout lacks the chat views, nothing is shown and no callback ever follows.
      if (root == null || input == null) {
         return;
      }
      // The listeners are replaced on every show, so each one captures the input view found this
      // time.
      this.launcher.findViewById(R.id.chat_send).setOnClickListener(new View.OnClickListener() {
         @Override
         public void onClick(View v) {
            ChatView.this.close(input.getText().toString().trim());
         }
      });
      input.setOnEditorActionListener(new TextView.OnEditorActionListener() {
         @Override
         public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the Send action submits; other actions return false so the EditText handles
            // them itself.
            if (actionId == EditorInfo.IME_ACTION_SEND) {
               ChatView.this.close(input.getText().toString().trim());
               return true;
            }
            return false;
         }
      });
      // Cleared so that the previous message is not shown again.
      input.setText("");
      root.setVisibility(View.VISIBLE);
      // Focus comes first because the soft keyboard attaches to the focused view.
      input.requestFocus();
      ((InputMethodManager) this.launcher.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
   }

   /**
    * Hides an open prompt; text is what was sent, null or empty when nothing was.
    */
   private void close(final String text) {
      View root = this.launcher.findViewById(R.id.chat_root);
      // Only a visible prompt is hidden and reported, so a dismiss after a send causes no second
      // callback.
      if (root == null || root.getVisibility() != View.VISIBLE) {
         return;
      }
      ((InputMethodManager) this.launcher.getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(root.getWindowToken(), 0);
      root.setVisibility(View.GONE);
      // Captured on the UI thread, so the posted runnable uses the listener that was current when
      // the prompt closed.
      final MessageListener listener = this.listener;
      if (listener == null) {
         return;
      }
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public void run() {
            // For example, input of three spaces was trimmed to "" and counts as no message, so
            // onStart is called; dismiss passes null with the same result.
            if (text != null && !text.isEmpty()) {
               listener.onMessage(text);
            } else {
               listener.onStart();
            }
         }
      });
   }
}
