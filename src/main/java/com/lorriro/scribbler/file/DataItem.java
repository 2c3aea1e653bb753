/*
 * Holds one named value with a Class tag that picks its text form. loadFromString turns "Int count
 * = 3" into an Integer tagged int.class, and print writes it back as "int count = 3", which
 * loadFromString accepts again. Both list kinds share the List.class tag, so print tells them
 * apart by the first element.
 */
package com.lorriro.scribbler.file;

import com.badlogic.gdx.math.Vector2;

import java.io.PrintWriter;
import java.util.List;

public class DataItem
{
	private Object						mData;
	private Class<?>					mType;
	private String						mName;

	public DataItem()
	{
	}

	public DataItem(String name, Object data, Class<?> type)
	{
		mName = name;
		mData = data;
		mType = type;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getName()
	{
		return mName;
	}

	public void setData(Object data)
	{
		mData = data;
	}

	public Object getData()
	{
		return mData;
	}

	public void setType(Class<?> type)
	{
		mType = type;
	}

	public Class<?> getType()
	{
		return mType;
	}

	public void print(PrintWriter pw, int tabs)
	{
		// Primitive tags print their simple names "int", "long", "float" and "boolean", the
		// lowercase words loadFromString reads.
		if(getType().equals(String.class))
		{
			printlnWithTabs(pw, tabs, getType().getSimpleName() + " " + getName() + " = \"" + getData().toString() + "\"");
		} else if(getType().equals(Vector2.class))
		{
			// Uses the parenthesised "(x,y)" text of Vector2.toString, which toVector2 parses.
			printlnWithTabs(pw, tabs, "Vec2" + " " + getName() + " = " + getData().toString());
		} else if(getType().equals(List.class))
		{
			// Lists print as StringList ("a", "b") or IntList (1, 2), the forms loadFromString
			// reads back.
			List<?> list = (List<?>) getData();
			// An empty list has no first element to inspect and is written as IntList.
			boolean strings = !list.isEmpty() && list.get(0) instanceof String;
			StringBuilder values = new StringBuilder();
			for(Object value : list)
			{
				values.append(values.length() > 0 ? ", " : "").append(strings ? "\"" + value + "\"" : value);
			}
			printlnWithTabs(pw, tabs, (strings ? "StringList" : "IntList") + " " + getName() + " = (" + values + ")");
		} else
		{
			printlnWithTabs(pw, tabs, getType().getSimpleName() + " " + getName() + " = " + getData().toString());
		}
	}

	private void printlnWithTabs(PrintWriter pw, int tabs, String s)
	{
		for(int i = 0; i < tabs; i++)
		{
			pw.print("\t");
		}
		pw.print(s);
		pw.println();
	}

	public static DataItem loadFromString(String s)
	{
		DataItem d = new DataItem();
		String[] s2 = Converter.splitWithoutEmpty(s, "=");
		// Unless there is exactly one non-empty part on each side of "=", returns an item with no
		// name, data or type; a value containing "=" also lands here.
		if(s2.length != 2)
		{
			// Error
			return d;
		} else
		{
			String[] s3 = Converter.splitWithoutEmpty(s2[0], " ");
			// The name is the second word of the left side, e.g. "count" in "Int count".
			d.setName(s3[1]);

			if(s3[0].contentEquals("Vector2") || s3[0].contentEquals("Vec2"))
			{
				d.setData(Converter.toVector2(s2[1]));
				d.setType(Vector2.class);
			} else if(s3[0].contentEquals("Int") || s3[0].contentEquals("int"))
			{
				// A malformed number throws here, and the exception leaves this method.
				d.setData(Converter.toInt(s2[1]));
				d.setType(int.class);
			} else if(s3[0].contentEquals("Long") || s3[0].contentEquals("long"))
			{
				d.setData(Converter.toLong(s2[1]));
				d.setType(long.class);
			} else if(s3[0].contentEquals("Float") || s3[0].contentEquals("float"))
			{
				d.setData(Converter.toFloat(s2[1]));
				d.setType(float.class);
			} else if(s3[0].contentEquals("Boolean") || s3[0].contentEquals("boolean"))
			{
				d.setData(Converter.toBoolean(s2[1]));
				d.setType(boolean.class);
			} else if(s3[0].contentEquals("String"))
			{
				s2[1] = s2[1].trim(); 
				// Removes the first and last character of the trimmed value, the quotes around "Hi
				// there".
				d.setData(s2[1].substring(1, s2[1].length()-1));
				d.setType(String.class);
			} else if(s3[0].contentEquals("StringList"))
			{
				d.setData(Converter.toStringList(s2[1]));
				d.setType(List.class);
			} else if(s3[0].contentEquals("IntList"))
			{
				d.setData(Converter.toIntegerList(s2[1]));
				d.setType(List.class);
			} 
		}
		// A type word matching none of the branches leaves data and type null while the name is
		// set.
		return d;
	}
}
