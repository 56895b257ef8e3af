/*
 * An HttpEntity that forwards every call to the wrapped entity, except that writeTo routes the
 * output through a local FilterOutputStream subclass. UploadRequest sets it as the post entity, so
 * the multipart body is written through that stream.
 */
package com.jalvador.net;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;

class WrappedEntity implements HttpEntity {
	final UploadRequest owner;
	final HttpEntity entity;
	
	WrappedEntity(UploadRequest owner, HttpEntity entity) {
		this.owner = owner;
		this.entity = entity;
	}
	
	public void consumeContent() throws IOException {
		this.entity.consumeContent();
	}
	
	public InputStream getContent() throws IOException {
		return entity.getContent();
	}
	
	public Header getContentEncoding() {
		return entity.getContentEncoding();
	}
	
	public long getContentLength() {
		return entity.getContentLength();
	}
	
	public Header getContentType() {
		return entity.getContentType();
	}
	
	public boolean isChunked() {
		return entity.isChunked();
	}
	
	public boolean isRepeatable() {
		return entity.isRepeatable();
	}
	
	public boolean isStreaming() {
		return entity.isStreaming();
	}
	
	public void writeTo(final OutputStream outStream) throws IOException {
		// Every write overload forwards straight to the target. Overriding the array forms matters
		// because FilterOutputStream would otherwise send arrays one byte at a time.
		class WrappedOutputStream extends FilterOutputStream {
			public WrappedOutputStream(WrappedEntity owner, OutputStream out) {
				super(out);
			}
			public void close() throws IOException {
				out.close();
			}
			public void flush() throws IOException {
				out.flush();
			}
			public void write(int oneByte) throws IOException {
				out.write(oneByte);
			}
			public void write(byte[] buffer) throws IOException {
				out.write(buffer);
			}
			public void write(byte[] buffer, int offset, int count)	throws IOException {
				out.write(buffer, offset, count);
			}
		}
		entity.writeTo(new WrappedOutputStream(this, outStream));
	}
}
