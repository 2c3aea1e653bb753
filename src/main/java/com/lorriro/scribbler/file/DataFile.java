/*
 * Reads brace-delimited "Section type [name]" blocks into a list of top-level DataFileSection
 * objects and writes them back with save. Each section reads its own body from the shared reader.
 * The string constructor reads an internal asset at the path, while save writes a local file at
 * that same path. The stream constructor leaves the path unset.
 */
package com.lorriro.scribbler.file;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

public class DataFile
{
	private String						path;
	
	List<DataFileSection>	mSections	= new ArrayList<DataFileSection>();

	public DataFile(InputStream io_stream)
	{
		load(io_stream);
	}
	
	public DataFile(String s)
	{
		path = s;
		FileHandle file = Gdx.files.internal(s);
		load(new ByteArrayInputStream(file.readBytes()));
	}
	
	private void load(InputStream io_stream)
	{
		BufferedReader br;

		try
		{
			br = new BufferedReader(new InputStreamReader(io_stream));
			String l = br.readLine();
			// Only "Section" header lines are acted on here, and other top-level lines are
			// skipped. The section constructor consumes lines through its closing brace, so the
			// next readLine resumes after it.
			do
			{
				l = l.trim();
				if(l.startsWith("Section"))
				{
					DataFileSection s = new DataFileSection(br);
					String[] s3 = Converter.splitWithoutEmpty(l, " ");
					// "Section Level main" gives type "Level" and name "main"; without a third
					// word the name stays "".
					s.setType(s3[1].trim());
					if(s3.length > 2)
						s.setName(s3[2].trim());
					mSections.add(s);
				}
				l = br.readLine();
			} while(l != null);
		} catch(Exception e)
		{
			// Any exception ends loading, and the sections added so far are kept.
			Gdx.app.log(DataFile.class.getName(), e.getMessage());
		}
	}

	public void save()
	{
		save(true);
	}
	
	public void save(boolean useIndents)
	{			
		try
		{
			FileHandle file;
			file = Gdx.files.local(path);
			PrintWriter pw = new PrintWriter(file.write(false));
			try
			{
				for(int i=0;i<mSections.size();i++)
				{
					mSections.get(i).print(pw, 0, useIndents);
				}
			} finally
			{
				pw.close();
			}
		} catch(Exception e)
		{
			Gdx.app.log("DataFile", "save: Exception: " + e.getMessage());
		}
	}
	
	/**
	 * Searches top-level sections only and returns the first with that exact name, or null.
	 */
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
}
