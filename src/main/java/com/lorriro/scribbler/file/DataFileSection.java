/*
 * One node of the section tree: a type, an optional name, named DataItem values and child
 * sections. The reader constructor runs after its header line has been read and parses the body up
 * to the matching "}", recursing for nested headers. print writes the same layout so it can be
 * reloaded. Lookups search only direct children and return the first match.
 */
package com.lorriro.scribbler.file;

import java.io.BufferedReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class DataFileSection
{
	String							mType;
	String							mName;
	List<DataItem>			mDataItems	= new ArrayList<DataItem>();
	List<DataFileSection>	mSections		= new ArrayList<DataFileSection>();

	/**
	 * The caller sets type and name after this returns, because the header words come from a line
	 * this constructor never sees.
	 */
	public DataFileSection(BufferedReader br)
	{
		mName = "";
		mType = "";
		loadFromFile(br);
	}
	
	public DataFileSection(String type, String name)
	{
		mType = type;
		mName = name;
	}

	public void loadFromFile(BufferedReader br)
	{
		try
		{
			// At end of input readLine gives null and trim throws; the outer catch stops parsing
			// and keeps what was read.
			String l = br.readLine().trim();
			while(!l.contentEquals("}"))
			{
				if(l.startsWith("Section"))
				{
					String[] s3 = Converter.splitWithoutEmpty(l, " ");
					// The child reads its body through its own closing brace, so this loop's "}"
					// test sees only the brace that closes this section.
					DataFileSection s2 = new DataFileSection(br);

					s2.setType(s3[1].trim());

					if(s3.length > 2)
					{
						s2.setName(s3[2].trim());
					}

					mSections.add(s2);
				}
				else
				{
					if(l.startsWith("{") || l.contentEquals(""))
					{
						// Reads here because continue skips the read at the end of the loop; this
						// passes over the opening "{" line and blank lines.
						l = br.readLine().trim();
						continue;
					}
					
					try
					{
						// A line that makes loadFromString throw is dropped.
						DataItem d = DataItem.loadFromString(l);
						mDataItems.add(d);
					} catch(Exception e)
					{

					}
				}

				l = br.readLine().trim();
			}
		} catch(Exception e)
		{

		}
	}
	
	public DataFileSection getSectionByName(String name)
	{
		DataFileSection s = null;
		for(DataFileSection i: mSections)
		{
			if(i.getName().contentEquals(name))
			{
				s = i;
				break;
			}
		}
		return s;
	}

	public List<DataFileSection> getSectionsByType(String type)
	{
		List<DataFileSection> ls = new ArrayList<DataFileSection>(); 
		for(DataFileSection i: mSections)
		{
			if(i.getType().contentEquals(type))
			{
				ls.add(i);
			}
		}
		return ls;
	}

	public DataFileSection getSectionByType(String type)
	{
		DataFileSection s = null;
		for(DataFileSection i: mSections)
		{
			if(i.getType().contentEquals(type))
			{
				s = i;
				break;
			}
		}
		return s;
	}

	public DataItem getDataItemByName(String name)
	{
		DataItem s = null;
		for(DataItem i: mDataItems)
		{
			if(i.getName().contentEquals(name))
			{
				s = i;
				break;
			}
		}
		return s;
	}

	public boolean hasDataItem(String name)
	{
		boolean s = false;
		for(DataItem i: mDataItems)
		{
			if(i.getName().contentEquals(name))
			{
				s = true;
				break;
			}
		}
		return s;
	}

	/**
	 * Returns the live list, so changes made by callers alter what print writes.
	 */
	public List<DataItem> getDataItems()
	{
		return mDataItems;
	}

	public List<DataFileSection> getSections()
	{
		return mSections;
	}

	public String getName()
	{
		return mName;
	}

	public void setName(String name)
	{
		mName = name;
	}

	public String getType()
	{
		return mType;
	}

	public void setType(String type)
	{
		mType = type;
	}

	public void print(PrintWriter pw, int tabs, boolean useTabs)
	{
		// With an empty name this line ends in a space, which splitWithoutEmpty drops on reload,
		// so the name comes back as "".
		printlnWithTabs(pw, tabs, "Section " + getType() + " " + getName());
		printlnWithTabs(pw, tabs, "{");
		if(useTabs)
			tabs++;
		// All items are written before all child sections, whatever order they had in the source.
		for(int i=0;i<getDataItems().size(); i++)
		{
			getDataItems().get(i).print(pw, tabs);
		}
		for(int i=0;i<getSections().size(); i++)
		{
			getSections().get(i).print(pw, tabs, useTabs);
		}
		// With tabs on, the closing brace lines up with the header, one level out from the body.
		printlnWithTabs(pw, useTabs ? tabs - 1 : tabs, "}");
	}
	
	private void printlnWithTabs(PrintWriter pw, int tabs, String s)
	{
		for(int i=0;i<tabs;i++)
		{
			pw.print("\t");
		}
		pw.print(s);
		pw.println();
	}
	
	/**
	 * Type and name are kept.
	 */
	public void clear()
	{
		mDataItems.clear();
		mSections.clear();
	}
}
