package org.syrelio.imageloader.core.loader;

import java.io.IOException;

/**
 * Loads a result of type R from a request of type P.
 */
public interface ILoader<R, P> {

	R loadImage(P params) throws IOException;
}
