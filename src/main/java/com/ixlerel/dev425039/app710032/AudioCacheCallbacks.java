package com.ixlerel.dev425039.app710032;

/**
 * The type under which the screens hold their audio cache service; AudioCacheService implements
 * it. The screens call the service itself, so it declares no methods.
 */
public interface AudioCacheCallbacks {
}
