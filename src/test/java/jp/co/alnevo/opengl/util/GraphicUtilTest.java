/*
 * Checks that GraphicUtil gives back the same float array for a repeated size. It also checks that
 * repeated makes give the same direct, native-order FloatBuffer, refilled each time.
 */
package jp.co.alnevo.opengl.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import org.junit.Test;

public class GraphicUtilTest {

	@Test
	public void poolsArraysAndBuffersBySizeAndRefillsFromPositionZero() {
		float[] vertices = GraphicUtil.getVertices(18);
		assertEquals(18, vertices.length);
		assertSame(vertices, GraphicUtil.getVertices(18));

		vertices[17] = 2f;
		FloatBuffer buffer = GraphicUtil.makeVerticesBuffer(vertices);
		assertTrue(buffer.isDirect());
		assertEquals(ByteOrder.nativeOrder(), buffer.order());
		assertEquals(2f, buffer.get(17), 0f);

		// A reader moves the position; the next make refills the same buffer from 0.
		buffer.get(new float[5]);
		vertices[17] = 3f;
		// It is the same buffer object, yet its position is back at 0 with all 18 floats remaining
		// and the new value 3 at index 17, so callers need not rewind it.
		assertSame(buffer, GraphicUtil.makeVerticesBuffer(vertices));
		assertEquals(0, buffer.position());
		assertEquals(18, buffer.remaining());
		assertEquals(3f, buffer.get(17), 0f);
	}
}
