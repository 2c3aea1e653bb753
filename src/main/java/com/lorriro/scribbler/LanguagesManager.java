/*
 * Loads key/value strings for one language from the internal XML file data/languages.xml and
 * serves them by key. The constructor first tries an exact language name, then a match on the
 * first two characters, then falls back to en_US. getString returns the key itself when no value
 * exists. The number helpers insert the "numberDivider" string between groups of three digits.
 */
package com.lorriro.scribbler;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.StringBuilder;
import com.badlogic.gdx.utils.XmlReader;

import java.util.HashMap;

public class LanguagesManager {
	
	public static final String TAG = LanguagesManager.class.getCanonicalName();
	
	private static final String LANGUAGES_FILE = "data/languages.xml";
	private static final String DEFAULT_LANGUAGE = "en_US";

	private boolean debugStrings = false;

	private HashMap<String, String> _language = null;
	private float fontScaleFactor = 1;
	private String _languageName = null;

	public LanguagesManager(String language)
	{
		_language = new HashMap<String, String>();
		
		_languageName = language;

		// E.g. "de_AT" with only "de_DE" present fails the exact match but matches on the prefix
		// "de".
		if(loadLanguage(_languageName, false) == false)
			if(loadLanguage(_languageName, true) == false)
			{
				loadLanguage(DEFAULT_LANGUAGE, false);
				_languageName = DEFAULT_LANGUAGE;
			}

		debug();
	}

	public String getLanguage()
	{
		return _languageName;
	}

	public String getString(String name)
	{
		String s = name;

		if(_language != null)
		{
			String value = _language.get(name);
			
			if(value != null)
			{
				s = value.replaceAll("#10", "\n");
			}
		}

		return s;
	}

	public float getFontScaleFactor()
	{
		return fontScaleFactor;
	}

	public boolean loadLanguage(String str, boolean beginsWith)
	{
		try
		{
			// A name shorter than two characters throws here; the catch turns that into a false
			// result.
			if(beginsWith)
				str = str.substring(0, 2);

			FileHandle fh = Gdx.files.internal(LANGUAGES_FILE);
			XmlReader.Element languages = new XmlReader().parse(fh);

			Array<XmlReader.Element> arr = languages.getChildrenByName("language");

			int len = arr.size;
			for (int i = 0; i < len; i++)
			{
				XmlReader.Element e = arr.get(i);

				String name = e.getAttribute("name");

				if(beginsWith)
					name = name.substring(0, 2);

				// The first matching language element wins, and later duplicates are ignored.
				if(name.equals(str))
				{
					fillLanguageHashMap(e, _language);
					return true;
				}
			}

			return false;
		}
		catch(Exception e)
		{
			return false;
		}
	}

	private void fillLanguageHashMap(XmlReader.Element e, HashMap<String, String> map)
	{
		// Clearing first leaves only the matched language's strings; fontScaleFactor keeps its
		// previous value if the element lacks one.
		map.clear();

		// Get font scale factor
		Array<XmlReader.Element> arr = e.getChildrenByName("fontScaleFactor");
		if(arr.size > 0)
			fontScaleFactor = Float.parseFloat(arr.get(0).getAttribute("value"));
		
		// Get strings
		arr = e.getChildrenByName("string");

		int len = arr.size;
		for (int i = 0; i < len; i++)
		{
			e = arr.get(i);

			ObjectMap<String, String> attributes = e.getAttributes();
			map.put(attributes.get("key"), attributes.get("value").replace("<br />", "\n").replace("&#10;", "\n"));
		}
	}
	
	public void setNumberString(StringBuilder sBuilder, int number)
	{
		sBuilder.setLength(0);
		sBuilder.append(number);
		
		// Inserting from right to left keeps the lower indices valid, e.g. "1234567" gets dividers
		// at 4 then 1, giving "1,234,567" with a comma divider.
		for(int i=sBuilder.length - 3; i>0;i-=3)
			sBuilder.insert(i, getString("numberDivider"));
	}
	
	public StringBuilder getNumberString(int number)
	{
		StringBuilder sBuilder = new StringBuilder();
		setNumberString(sBuilder, number);
		
		return sBuilder;
	}

	private void debug() {}
}
