/*
 * One static getter with no state; every call returns the same value.
 */
package com.dralevia.deeptown.billing;

/**
 * Holds the store's licence key that purchase signatures are checked against. This build has none, so
 * no purchase passes the check.
 */
public class BillingKeys {

   public static String getPublicKey() {
      return null;
   }
}
