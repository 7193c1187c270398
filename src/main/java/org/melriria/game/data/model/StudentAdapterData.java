/*
 * Carries one result page for a coach-portal list. One constructor fills students, users and their
 * home courses, and the other fills coaches. addCoachPortalData merges a later page into an
 * instance built with the first constructor.
 */
package org.melriria.game.data.model;

import java.io.Serializable;
import java.util.LinkedList;

import org.melriria.game.data.model.object.MyLinkedHashMap;
import org.melriria.game.data.model.object.MyLongSparseArray;

import unnamed.AppUtils;

public class StudentAdapterData implements Serializable
{
	
	private static final long 		serialVersionUID 	= -6102454390333162641L;

	private static final String 	TAG 				= AppUtils.getClassName(StudentAdapterData.class);

	public LinkedList<CoachUser> coachList;


	public MyLinkedHashMap<Long, Student> 	studentList;
	
	public ResultSetInfo				resultSetInfo;
	
	public MyLongSparseArray<User>   userList;
	
	public MyLongSparseArray<Golfcourse> userHomeCourseList;

	public StudentAdapterData(MyLinkedHashMap<Long, Student> studentList, ResultSetInfo resultSetInfo, MyLongSparseArray<User> userList, MyLongSparseArray<Golfcourse> userHomeCourseList)
	{
		this.studentList 		= studentList;
		this.resultSetInfo 		= resultSetInfo;
		this.userList 			= userList;
		this.userHomeCourseList = userHomeCourseList;
	}
	
	/**
	 * Adds the other page's entries and takes its resultSetInfo as the latest. studentList,
	 * userList and userHomeCourseList must be non-null here, so an instance built with the coach
	 * constructor throws a NullPointerException. coachList is never merged.
	 */
	public void addCoachPortalData(StudentAdapterData studentAdapterData)
	{
		this.studentList.putAll(studentAdapterData.studentList);
		this.resultSetInfo = studentAdapterData.resultSetInfo;
		this.userList.addAll(studentAdapterData.userList);
		this.userHomeCourseList.addAll(studentAdapterData.userHomeCourseList);
	}

	/**
	 * Sets only resultSetInfo and coachList, leaving the student, user and home-course collections
	 * null.
	 */
	public StudentAdapterData(ResultSetInfo resultSetInfo, LinkedList<CoachUser> coachList)
	{
		this.resultSetInfo 		= resultSetInfo;
		this.coachList 		    = coachList;
	}


}
