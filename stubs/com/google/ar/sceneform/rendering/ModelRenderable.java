/*
 * Stand-in for Sceneform's ModelRenderable (a renderer stand-in), with only the members this
 * project calls by reflection. It draws nothing: a renderable holds the model file's bytes, read
 * from an http(s) source uri as a URL stream, and from any other (file:, content:,
 * android.resource:) through the ContentResolver.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.concurrent.CompletableFuture;

public class ModelRenderable {

	private final byte[] data;

	private ModelRenderable(byte[] data) {
		this.data = data;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {

		private Context context;
		private Uri source;

		public Builder setSource(Context context, Uri source) {
			this.context = context;
			this.source = source;
			return this;
		}

		/**
		 * @return a future that holds the renderable, or that failed when the model can't be read
		 */
		public CompletableFuture<ModelRenderable> build() {
			CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
			String scheme = source.getScheme();
			// Reads on the calling thread and returns an already finished future; Sceneform loads
			// asynchronously.
			try (InputStream in = "http".equals(scheme) || "https".equals(scheme)
					? new URL(source.toString()).openStream()
					: context.getContentResolver().openInputStream(source)) {
				if (in == null) {
					throw new IOException("Can't open " + source);
				}
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) != -1; ) {
					out.write(buffer, 0, n);
				}
				future.complete(new ModelRenderable(out.toByteArray()));
			} catch (Exception e) {
				future.completeExceptionally(e);
			}
			return future;
		}
	}
}
