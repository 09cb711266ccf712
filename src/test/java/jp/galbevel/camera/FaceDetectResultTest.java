/*
 * Checks FaceDetectResult on detection data built by hand: face count, centers, positions, age and
 * sex, head-movement scores and cloning. The library result types are filled in directly, so no
 * detector runs.
 */
package jp.galbevel.camera;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

import jp.pux.lib.PFAGRLibrary;
import jp.pux.lib.PFIDLibrary;

public class FaceDetectResultTest {

	@Test
	public void reportsFacesAgeSexAndMoveScores() {
		FaceDetectResult result = new FaceDetectResult();
		result.setRect_list(new ArrayList<Rectangle>(Arrays.asList(new Rectangle(10, 20, 5, 7),
				new Rectangle(0, 0, 4, 4))));
		PFIDLibrary.PFID_FACE_DETECT faces = new PFIDLibrary.PFID_FACE_DETECT();
		faces.pos = new PFIDLibrary.FacePosition[] { new PFIDLibrary.FacePosition(),
				new PFIDLibrary.FacePosition() };
		result.setFaces(faces);

		assertEquals(2, result.getFaceNum());
		// With integer division, the center of (10, 20, 5, 7) is (10 + 5 / 2, 20 + 7 / 2) = (12,
		// 23).
		assertEquals(new Point(12, 23), result.getCenterPoint(0));
		assertSame(faces.pos[1], result.getFacePosition(1));
		// An index past the two positions gives null instead of an exception.
		assertNull(result.getFacePosition(2));

		// Before any age result is set, the age is -1 and both sex queries give null.
		assertEquals(-1, result.getAge());
		assertNull(result.isMale());
		assertNull(result.isFemale());
		PFAGRLibrary.AgeSexResult age = new PFAGRLibrary.AgeSexResult();
		age.age = 30;
		age.sex = FaceDetectResult.SEX_FEMALE;
		result.setAgeresult(age);
		assertEquals(30, result.getAge());
		assertFalse(result.isMale());
		assertTrue(result.isFemale());

		result.log_Pitch = new Integer[] { 0, 3, 1 };
		// The expected 13 matches the squared steps between the entries, 3² + 2²; an unset roll
		// log scores 0.
		assertEquals(13, result.getAnglePitchMoveScore());
		assertEquals(0, result.getAngleRollMoveScore());
	}

	@Test
	public void cloneCopiesListsAndArraysButNotId() {
		FaceDetectResult result = new FaceDetectResult();
		result.id = 5;
		result.setRect_list(new ArrayList<Rectangle>(Arrays.asList(new Rectangle(1, 2, 3, 4))));
		result.image = new byte[] { 1, 2, 3 };
		result.log_Yaw = new Integer[] { 0, 2 };
		PFAGRLibrary.AgeSexResult age = new PFAGRLibrary.AgeSexResult();
		age.age = 40;
		result.setAgeresult(age);

		FaceDetectResult copy = result.clone();
		copy.rect_list.add(new Rectangle());
		copy.image[0] = 9;
		age.age = 41;

		// The clone keeps the default id of 0 instead of copying 5.
		assertEquals(0, copy.id);
		// The rectangle list and the image are copied, so changes made to the copy leave the
		// original alone.
		assertEquals(1, result.getFaceNum());
		assertEquals(2, copy.getFaceNum());
		assertArrayEquals(new byte[] { 1, 2, 3 }, result.getRawImage());
		assertEquals(4, copy.getAngleYawMoveScore());
		// The age result is copied at clone time, so the later change to 41 is not seen. The
		// default sex of 0 reads as male.
		assertEquals(40, copy.getAge());
		assertTrue(copy.isMale());
	}
}
