package com.Renrivo.android.slitte.events;

/**
 * Posted on EventBus.getInstance() once the active card's account data has been loaded (or found
 * missing); read it from ActiveCardResManager.
 */
public class OnAccountDataLoaded {
}
