/*
 * Groups a student's number, name, course and an index. With no constructor, the strings start
 * null and Index starts at 0.
 */
package com.mimebex.drivingtest2.adapter;

public class TotalStudentInfo
{
	String No, Name, Course;
	int Index;
}
