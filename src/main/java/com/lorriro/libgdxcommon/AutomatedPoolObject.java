/*
 * Lifecycle hooks that an AutomatedPool calls on its objects, and polls, to reclaim them.
 */
package com.lorriro.libgdxcommon;

public interface AutomatedPoolObject {
	public void free();
	public boolean isFree();
	public void obtain();
	public void removedFromPool();
}
