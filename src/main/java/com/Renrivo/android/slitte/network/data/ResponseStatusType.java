package com.Renrivo.android.slitte.network.data;

/**
 * Status codes of the account server by ordinal: OK (0) is success, ERROR (1) any failure,
 * an unreachable server included.
 */
public enum ResponseStatusType {
	OK, ERROR
}
