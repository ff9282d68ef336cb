/*
 * Binds to the store's billing service on construction and registers with MessageDispatcher. The
 * binding fills service later, through connection. A PURCHASE_PRODUCT message moves to the UI
 * thread, where purchase asks the service for a buy intent, keeps the product in pendingProductId
 * and starts the store screen. The activity must pass its results to handleActivityResult, which
 * clears that field, checks the purchase and posts the outcome to the game thread through
 * sendResult. release undoes both the registration and the binding.
 */
package com.dralevia.deeptown.billing;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.badlogic.gdx.Gdx;
import com.gartevik.demolisher.core.MessageDispatcher;
import com.gartevik.demolisher.core.MessageMode;
import com.gartevik.demolisher.core.MessageObserver;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;

/**
 * Buys a product on PURCHASE_PRODUCT through the store's in-app billing service and answers with
 * PURCHASE_SUCCESSFUL or PURCHASE_ERROR (the product id as payload). A purchase counts only when its
 * signature checks out against the public key; with no key nothing counts.
 */
public class AndroidBillingStore implements MessageObserver {
   private static final String TAG = "AndroidBillingStore";
   /**
    * Identifies the store screen's answer in handleActivityResult, so it must differ from other
    * request codes the activity uses, such as GamesHelper's 9001.
    */
   private static final int PURCHASE_REQUEST_CODE = 10001;

   private final Activity activity;
   private final String publicKey;
   /**
    * Null until the binding connects, and null again after a disconnect or release; purchase
    * checks it before every call.
    */
   private IInAppBillingService service;
   /**
    * Whether bindService reported success, so release unbinds only a binding that was actually
    * made.
    */
   private boolean bound;
   /**
    * Only one purchase is tracked: starting another before the first result arrives replaces this
    * id.
    */
   private String pendingProductId;

   private final ServiceConnection connection = new ServiceConnection() {
      @Override
      public void onServiceConnected(ComponentName name, IBinder binder) {
         AndroidBillingStore.this.service = IInAppBillingService.Stub.asInterface(binder);
      }

      @Override
      public void onServiceDisconnected(ComponentName name) {
         AndroidBillingStore.this.service = null;
      }
   };

   public AndroidBillingStore(Activity activity, String publicKey) {
      this.activity = activity;
      this.publicKey = publicKey;
      Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
      intent.setPackage("com.android.vending");
      // When bindService returns false, service stays null and every purchase answers
      // PURCHASE_ERROR at once.
      this.bound = activity.bindService(intent, this.connection, Context.BIND_AUTO_CREATE);
      MessageDispatcher.register(this);
   }

   private void purchase(String productId) {
      if (this.service == null) {
         Log.d(TAG, "billing service not connected");
         this.sendResult("PURCHASE_ERROR", productId);
         return;
      }
      try {
         // Asks with billing API version 3, product type "inapp" and an empty developer payload; a
         // RESPONSE_CODE of 0 means the store accepted the request.
         Bundle answer = this.service.getBuyIntent(3, this.activity.getPackageName(), productId, "inapp", "");
         int response = answer.getInt("RESPONSE_CODE");
         PendingIntent buyIntent = answer.getParcelable("BUY_INTENT");
         if (response != 0 || buyIntent == null) {
            Log.d(TAG, "purchase refused: " + response);
            this.sendResult("PURCHASE_ERROR", productId);
            return;
         }
         // Set before launching so handleActivityResult can name the product; the catch clears it
         // again if launching throws.
         this.pendingProductId = productId;
         // The store's purchase screen answers through the activity's onActivityResult with
         // PURCHASE_REQUEST_CODE.
         this.activity.startIntentSenderForResult(buyIntent.getIntentSender(), PURCHASE_REQUEST_CODE, new Intent(), 0, 0, 0);
      } catch (RemoteException | IntentSender.SendIntentException e) {
         Log.e(TAG, "purchase failed", e);
         this.pendingProductId = null;
         this.sendResult("PURCHASE_ERROR", productId);
      }
   }

   /**
    * Returns false for a result that is not a purchase's, so the caller hands it on.
    */
   public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
      if (requestCode != PURCHASE_REQUEST_CODE) {
         return false;
      }
      // Read and cleared together, so a second result for the same request code reports a null
      // product id.
      String productId = this.pendingProductId;
      this.pendingProductId = null;
      // All four must hold: RESULT_OK, a non-null Intent, a RESPONSE_CODE of 0 (a missing extra
      // also reads as 0) and a valid signature. Because && short-circuits, verify runs only when
      // the first three pass.
      boolean paid = resultCode == Activity.RESULT_OK && data != null
            && data.getIntExtra("RESPONSE_CODE", 0) == 0
            && this.verify(data.getStringExtra("INAPP_PURCHASE_DATA"), data.getStringExtra("INAPP_DATA_SIGNATURE"));
      this.sendResult(paid ? "PURCHASE_SUCCESSFUL" : "PURCHASE_ERROR", productId);
      return true;
   }

   private boolean verify(String purchaseData, String signature) {
      // A null or empty key, or missing purchase data or signature, fails without touching the
      // crypto classes.
      if (this.publicKey == null || this.publicKey.isEmpty() || purchaseData == null || signature == null) {
         return false;
      }
      try {
         // The key is read as Base64 of an X.509-encoded RSA public key; a decoding or parsing
         // error lands in the catch and counts as a failed check.
         PublicKey key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.decode(this.publicKey, Base64.DEFAULT)));
         Signature check = Signature.getInstance("SHA1withRSA");
         check.initVerify(key);
         // The signature covers the exact UTF-8 bytes of the purchase JSON as received, so the
         // string must not be changed before this call.
         check.update(purchaseData.getBytes("UTF-8"));
         return check.verify(Base64.decode(signature, Base64.DEFAULT));
      } catch (Exception e) {
         Log.e(TAG, "signature check failed", e);
         return false;
      }
   }

   private void sendResult(final String message, final String productId) {
      // Results are dispatched on the libGDX thread, so observers never run on the UI thread or a
      // binder thread.
      Gdx.app.postRunnable(new Runnable() {
         @Override
         public void run() {
            MessageDispatcher.dispatch(message, productId);
         }
      });
   }

   public void release() {
      MessageDispatcher.unregister(this);
      if (this.bound) {
         this.activity.unbindService(this.connection);
         this.bound = false;
      }
      this.service = null;
   }

   @Override
   public String[] getMessages() {
      return new String[]{"PURCHASE_PRODUCT"};
   }

   @Override
   public void onMessage(String message, Object data) {
      if (message.equals("PURCHASE_PRODUCT")) {
         // The payload must be the product id as a String; any other type throws
         // ClassCastException here.
         final String productId = (String) data;
         // Moves the purchase onto the Android UI thread, because the message arrives on whichever
         // thread dispatched it.
         this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
               AndroidBillingStore.this.purchase(productId);
            }
         });
      }
   }

   @Override
   public MessageMode[] getModes() {
      return new MessageMode[0];
   }
}
