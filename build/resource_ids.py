#!/usr/bin/env python3
"""Gives each resource of src/main/res the id that the app's R.java gives it.

Writes into the folder given (an extra aapt resource folder) values/public.xml, with a <public>
entry for every resource that src/main/res defines, and values/ids.xml declaring every R.id name.
"""
import os, re, sys
import xml.etree.ElementTree as ET

R_JAVA = "src/main/java/com/fentevel/jallalix/R.java"
RES = "src/main/res"
VALUE_TAGS = {"string": "string", "color": "color", "dimen": "dimen", "style": "style",
              "string-array": "array", "integer-array": "array", "array": "array",
              "integer": "integer", "bool": "bool", "attr": "attr", "drawable": "drawable"}


def r_ids():
	ids, kind = {}, None
	for line in open(R_JAVA, encoding="utf-8"):
		m = re.match(r"\s*public static final class (\w+)", line)
		if m:
			kind = m.group(1)
			continue
		m = re.match(r"\s*public static final int (\w+)\s*=\s*(-?\d+|0x[0-9a-fA-F]+);", line)
		if m and kind != "styleable":
			ids[(kind, m.group(1))] = int(m.group(2), 0)
	return ids


def defined():
	found = set()
	for folder in sorted(os.listdir(RES)):
		kind = folder.split("-")[0]
		path = os.path.join(RES, folder)
		for name in sorted(os.listdir(path)):
			if kind != "values":
				found.add((kind, name.split(".")[0]))
				continue
			for el in ET.parse(os.path.join(path, name)).getroot().iter():
				kind2 = el.get("type") if el.tag == "item" else VALUE_TAGS.get(el.tag)
				if kind2 and el.get("name") and ":" not in el.get("name"):
					found.add((kind2, el.get("name")))
	return found


def main():
	out = os.path.join(sys.argv[1], "values")
	os.makedirs(out, exist_ok=True)
	ids = r_ids()
	names = sorted(n for (k, n) in ids if k == "id")
	with open(os.path.join(out, "ids.xml"), "w", encoding="utf-8") as f:
		f.write("<resources>\n")
		f.writelines('\t<item type="id" name="%s"/>\n' % n for n in names)
		f.write("</resources>\n")
	wanted = defined() | {("id", n) for n in names}
	with open(os.path.join(out, "public.xml"), "w", encoding="utf-8") as f:
		f.write("<resources>\n")
		for key in sorted(wanted):
			if key in ids:
				f.write('\t<public type="%s" name="%s" id="0x%08x"/>\n' % (key[0], key[1], ids[key]))
		f.write("</resources>\n")


main()
