package com.evsara.snsutils;

import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads a CSV text whose first row names the columns. Every other non-empty row becomes a JSONObject
 * of string cells (column name to cell; "" for a missing cell). Quoted cells may hold the separator,
 * line breaks and doubled quotes; unquoted cells are trimmed. An I/O error ends the input early.
 */
public class CSVReader {

	/** Rows keyed by their first cell (rows with an empty first cell are skipped; a later row wins). */
	public static JSONObject readCSVFileIntoDictionary(InputStreamReader reader, char sep) {
		JSONObject dict = new JSONObject();
		ArrayList<ArrayList<String>> lines = parse(readAll(reader), sep);
		for (int i = 1; i < lines.size(); i++) {
			String key = lines.get(i).get(0);
			if (key.length() == 0)
				continue;
			try {
				dict.put(key, toRow(lines.get(0), lines.get(i)));
			} catch (JSONException e) {
			}
		}
		return dict;
	}

	/** Rows in file order. */
	public static JSONArray readCSVFileIntoArray(InputStreamReader reader, char sep) {
		JSONArray arr = new JSONArray();
		ArrayList<ArrayList<String>> lines = parse(readAll(reader), sep);
		for (int i = 1; i < lines.size(); i++) {
			arr.put(toRow(lines.get(0), lines.get(i)));
		}
		return arr;
	}

	private static JSONObject toRow(ArrayList<String> header, ArrayList<String> cells) {
		JSONObject row = new JSONObject();
		try {
			for (int c = 0; c < header.size(); c++) {
				String name = header.get(c);
				if (name.length() > 0)
					row.put(name, c < cells.size() ? cells.get(c) : "");
			}
		} catch (JSONException e) {
		}
		return row;
	}

	private static String readAll(InputStreamReader reader) {
		StringBuilder sb = new StringBuilder();
		if (reader == null)
			return "";
		char[] buf = new char[4096];
		try {
			int n;
			while ((n = reader.read(buf)) > 0) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (sb.length() > 0 && sb.charAt(0) == '\uFEFF')
			sb.deleteCharAt(0);
		return sb.toString();
	}

	/** Splits text into records of cells; blank records are dropped. */
	private static ArrayList<ArrayList<String>> parse(String text, char sep) {
		ArrayList<ArrayList<String>> lines = new ArrayList<ArrayList<String>>();
		ArrayList<String> cells = new ArrayList<String>();
		StringBuilder cell = new StringBuilder();
		boolean quoted = false;
		boolean inQuotes = false;
		int n = text.length();
		for (int i = 0; i <= n; i++) {
			char ch = i < n ? text.charAt(i) : '\n';
			if (inQuotes && i < n) {
				if (ch != '"') {
					cell.append(ch);
				} else if (i + 1 < n && text.charAt(i + 1) == '"') {
					cell.append('"');
					i++;
				} else {
					inQuotes = false;
				}
			} else if (ch == '"' && !quoted && cell.toString().trim().length() == 0) {
				cell.setLength(0);
				quoted = true;
				inQuotes = true;
			} else if (ch == sep || ch == '\n' || ch == '\r') {
				cells.add(quoted ? cell.toString() : cell.toString().trim());
				cell.setLength(0);
				quoted = false;
				inQuotes = false;
				if (ch == sep)
					continue;
				if (ch == '\r' && i + 1 < n && text.charAt(i + 1) == '\n')
					i++;
				if (cells.size() > 1 || cells.get(0).length() > 0)
					lines.add(cells);
				cells = new ArrayList<String>();
			} else if (!quoted) {
				cell.append(ch);
			}
		}
		return lines;
	}
}
