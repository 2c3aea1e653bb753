/*
 * Static helpers that turn the text of data-file values into numbers, booleans, vectors and lists.
 * They also provide a splitter that drops blank pieces, array min and max, and a millisecond
 * duration formatter. The parenthesised forms they read match what DataItem.print writes.
 */
package com.lorriro.scribbler.file;

import com.badlogic.gdx.math.Vector2;

import java.util.ArrayList;
import java.util.List;

public class Converter
{

	/**
	 * Only text wrapped in parentheses is parsed, e.g. "(1.5, 2)" gives x=1.5, y=2; any other text
	 * returns a zero vector.
	 */
	public static Vector2 toVector2(String s)
	{
		Vector2 vec = new Vector2();
		String s1 = s.trim();
		if(s1.startsWith("(") && s1.endsWith(")"))
		{
			s1 = s1.substring(1, s1.length() - 1);
			String[] sf = s1.split(",");
			vec.x = Float.parseFloat(sf[0].trim());
			vec.y = Float.parseFloat(sf[1].trim());
		}
		return vec;
	}
	
	public static List<String> toStringList(String s)
	{
		List<String> ls = new ArrayList<String>();
		String s1 = s.trim();
		if(s1.startsWith("(") && s1.endsWith(")"))
		{
			s1 = s1.substring(1, s1.length() - 1);
			String[] sf = s1.split(",");
			for(int i=0;i<sf.length;i++)
			{
				sf[i] = sf[i].trim();
				// Drops the first and last character of each trimmed element, which removes the
				// quotes, e.g. ("a", "b") gives a and b.
				sf[i] = sf[i].substring(1, sf[i].length()-1);
				ls.add(sf[i]);
			}
		}
		
		return ls;
	}
	
	public static List<Integer> toIntegerList(String s)
	{
		List<Integer> li = new ArrayList<Integer>();
		String s1 = s.trim();
		if(s1.startsWith("(") && s1.endsWith(")"))
		{
			s1 = s1.substring(1, s1.length() - 1);
			String[] sf = s1.split(",");
			for(int i=0; i<sf.length; i++)
			{
				int val = Integer.parseInt(sf[i].trim());
				li.add(val);
			}
		}
		
		return li;
	}
	
	public static Integer toInt(String s)
	{
		return Integer.parseInt(s.trim());
	}

	public static Long toLong(String s)
	{
		return Long.parseLong(s.trim());
	}
	
	public static float toFloat(String s)
	{
		return Float.parseFloat(s.trim());
	}
	
	public static boolean toBoolean(String s)
	{
		return Boolean.parseBoolean(s.trim());
	}
	
	/**
	 * delim is a regular expression for String.split; each piece is trimmed and empty pieces are
	 * dropped, so "Section  Level main" split on " " gives three words.
	 */
	public static String[] splitWithoutEmpty(String s, String delim)
	{
		String[] sf;
		List<String> ls = new ArrayList<>();
		sf = s.split(delim);
		for(String ss : sf)
		{
			String ss1 =  ss.trim();
			if(ss1.contentEquals(""))
				continue;
			ls.add(ss1);
		}
		
		String[] sf1 = new String[ls.size()];
		ls.toArray(sf1);
		return sf1;
	}
	
	public static float getMaxInArray(float[] f)
	{
		// An empty array returns this starting value unchanged.
		float max = -Float.MAX_VALUE;
		for(float c : f)
		{
			max = Math.max(max, c);
		}
		
		return max;
	}
	
	
	public static float getMinInArray(float[] f)
	{
		// As in getMaxInArray, an empty array returns this starting value.
		float min = Float.MAX_VALUE;
		for(float c : f)
		{
			min = Math.min(min, c);
		}
		
		return min;
	}
	
	/**
	 * Counts whole minutes, dropping leftover seconds, and leaves out zero days or hours. For
	 * example, 90061000 gives 1 day with 3661000 left, then 1 hour with 61000 left, then 1 minute:
	 * "1d 1h 1m". 59999 gives "0m".
	 */
	public static String longToNiceTimeString(long t)
	{
		String s = "";
		long days;
		days = t / (1000 * 60 * 60 * 24);
		t -= (days * 1000 * 60 * 60 * 24);
		long hours;
		hours = t / (1000 * 60 * 60);
		t -= hours * (1000 * 60 * 60);
		long mins;
		mins = t / (1000 * 60);
		
		if(days > 0)
		{
			s = Long.toString(days) + "d ";
		}
		if(hours  > 0)
		{
			s+= Long.toString(hours) + "h ";
		}
		s+= Long.toString(mins) + "m";
				
		return s;
	}
}
