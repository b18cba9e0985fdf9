/*
 * Stands in for the loader thread of libGDX's AsyncExecutor (the AssetManager's): on a phone it
 * works beside the frames in real time; on the fake clock frames take no real time, so the task runs
 * at once, inside submit. Loading then takes the same frames on every machine.
 */
package com.ixvelor.thedentist.host;

import com.badlogic.gdx.utils.async.AsyncExecutor;
import com.badlogic.gdx.utils.async.AsyncResult;
import com.badlogic.gdx.utils.async.AsyncTask;

import java.lang.reflect.Constructor;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AsyncExecutor.class, isInAndroidSdk = false)
public class ShadowAsyncExecutor {
	@Implementation
	@SuppressWarnings("unchecked")
	public <T> AsyncResult<T> submit(AsyncTask<T> task) throws ReflectiveOperationException {
		CompletableFuture<T> done;
		try {
			done = CompletableFuture.completedFuture(task.call());
		} catch (Exception e) {
			done = CompletableFuture.failedFuture(e); // AsyncResult.get rethrows it, as after a thread
		}
		Constructor<AsyncResult> result = AsyncResult.class.getDeclaredConstructor(Future.class);
		result.setAccessible(true);
		return result.newInstance(done);
	}
}
