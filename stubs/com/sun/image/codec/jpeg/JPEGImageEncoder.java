/*
 * Stand-in for the JPEG codec that the JDK no longer has: writes the JPEG through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class JPEGImageEncoder {
	private final OutputStream _Out;

	JPEGImageEncoder(OutputStream out) {
		_Out = out;
	}

	public void encode(BufferedImage image) throws IOException {
		if (!ImageIO.write(image, "jpeg", _Out)) {
			throw new IOException("No JPEG writer");
		}
	}
}
