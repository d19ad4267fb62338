#!/usr/bin/env python3
"""Packages src/main/res with aapt so that every resource keeps the id R.java gives it.

Run by the build (generate-resources): package_resources.py <basedir> <builddir>.
1. a first aapt pass lists the resources that exist (R.txt);
2. a public.xml pinning each of them to R.java's id goes into a copy of res/;
3. the real pass writes <builddir>/resources.ap_, and the build fails if any id differs from R.java's.
It also writes Robolectric's test_config.properties and unpacks the classes of the .aar test dependencies.
"""
import glob, os, re, shutil, subprocess, sys, zipfile

FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
base, build = os.path.abspath(sys.argv[1]), os.path.abspath(sys.argv[2])
manifest = os.path.join(base, "src/main/AndroidManifest.xml")
r_java = os.path.join(base, "src/main/java/com/prisalor/layout/R.java")


def aapt(res, out, apk=None):
    os.makedirs(out, exist_ok=True)
    cmd = ["aapt", "package", "-f", "-M", manifest, "-S", res, "-I", FRAMEWORK,
           "-J", out, "--output-text-symbols", out]
    if apk:
        cmd += ["-F", apk]
    subprocess.run(cmd, check=True)
    symbols = {}
    for line in open(os.path.join(out, "R.txt")):
        kind, rtype, name, value = line.split(None, 3)
        if kind == "int" and rtype != "styleable":
            symbols[(rtype, name)] = int(value, 16)
    return symbols


def wanted_ids():
    ids, rtype = {}, None
    for line in open(r_java):
        m = re.search(r"class (\w+)", line)
        if m:
            rtype = m.group(1)
        m = re.search(r"int (\w+)\s*=\s*0x([0-9a-fA-F]+)", line)
        if m and rtype != "styleable":
            ids[(rtype, m.group(1))] = int(m.group(2), 16)
    return ids


wanted = wanted_ids()
found = aapt(os.path.join(base, "src/main/res"), os.path.join(build, "aapt-first"))
unknown = sorted("%s/%s" % k for k in found if k not in wanted)
if unknown:
    sys.exit("resources that R.java does not name: " + ", ".join(unknown))

pinned = os.path.join(build, "res-pinned")
shutil.rmtree(pinned, ignore_errors=True)
shutil.copytree(os.path.join(base, "src/main/res"), pinned)
lines = ['<?xml version="1.0" encoding="utf-8"?>', "<resources>"]
for (rtype, name) in sorted(found):
    if rtype == "id":
        lines.append('  <item type="id" name="%s">false</item>' % name)
    lines.append('  <public type="%s" name="%s" id="0x%08x" />' % (rtype, name, wanted[(rtype, name)]))
lines.append("</resources>")
open(os.path.join(pinned, "values", "public.xml"), "w").write("\n".join(lines) + "\n")

apk = os.path.join(build, "resources.ap_")
final = aapt(pinned, os.path.join(build, "aapt-final"), apk)
wrong = sorted("%s/%s" % k for k, v in final.items() if wanted.get(k) != v)
if wrong:
    sys.exit("aapt ids that differ from R.java: " + ", ".join(wrong))

config = os.path.join(build, "robolectric-config/com/android/tools")
os.makedirs(config, exist_ok=True)
open(os.path.join(config, "test_config.properties"), "w").write(
    "android_merged_manifest=%s\nandroid_resource_apk=%s\nandroid_custom_package=com.prisalor.layout\n"
    % (manifest, apk))

classes = os.path.join(build, "aar-classes")
os.makedirs(classes, exist_ok=True)
for aar in glob.glob(os.path.join(build, "aars", "*.aar")):
    with zipfile.ZipFile(aar) as z:
        if "classes.jar" in z.namelist():
            z.extract("classes.jar", os.path.join(build, "aar-jars", os.path.basename(aar)))
            with zipfile.ZipFile(os.path.join(build, "aar-jars", os.path.basename(aar), "classes.jar")) as jar:
                jar.extractall(classes)
