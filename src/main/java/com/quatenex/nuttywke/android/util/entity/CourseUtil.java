/*
 * Converts between a locally stored video record and a Course, turning stored names into full
 * paths under StorageDirectory and back.
 */
package com.quatenex.nuttywke.android.util.entity;

import com.quatenex.nuttywke.android.common.StorageDirectory;
import com.quatenex.nuttywke.android.entity.Course;
import com.quatenex.nuttywke.android.entity.LocalVedioResource;

public class CourseUtil {

	public static Course changeLocalVedioToCourse(LocalVedioResource vedio) {
		Course course = new Course();
		course.setId(vedio.getId());
		course.setUserId(vedio.getUserId());
		course.setPicturePath(StorageDirectory.VEDIO_IMAGE_PATH
				+ vedio.getPicturePath());
		// The record time string serves as the course title.
		course.setTitle(vedio.getRecordTime());
		// For example, id 7 with type mp4 becomes VEDIO_PATH + "7.mp4".
		course.setPath(StorageDirectory.VEDIO_PATH + vedio.getId() + "."
				+ vedio.getType());
		course.setIsEdit(vedio.getIsEdit());
		return course;
	}

	public static LocalVedioResource changeCourseToLocalVedio(Course course) {
		String path = course.getPath();
		// The last dot-separated piece of the path becomes the type, and the picture path loses
		// its VEDIO_IMAGE_PATH prefix by length, reversing changeLocalVedioToCourse.
		String[] parts = path.split("\\.");
		return new LocalVedioResource(course.getId(), course.getUserId(),
				course.getTitle(), parts[parts.length - 1], course.getPicturePath().substring(StorageDirectory.VEDIO_IMAGE_PATH.length()), course.getIsEdit());
	}
}
