#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): what the Android Gradle plugin would do.

- unzips each AAR that copy-dependencies left in target/aars/{main,all}: its classes.jar and
  libs/*.jar go into target/classes (test-only AARs into target/test-classes);
- runs Debian's aapt over the app's and the AARs' resources: the libraries' R classes go to
  target/generated-sources/r (the committed R.java stays the app's R), the resource apk to
  target/resources.ap_;
- writes com/android/tools/test_config.properties for Robolectric.
"""
import os
import re
import shutil
import subprocess
import sys
import zipfile

root = os.path.abspath(sys.argv[1] if len(sys.argv) > 1 else ".")
target = os.path.join(root, "target")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
ANDROID_NS = "{http://schemas.android.com/apk/res/android}"


def unpack_aars():
    main_dir = os.path.join(target, "aars/main")
    all_dir = os.path.join(target, "aars/all")
    main = set(os.listdir(main_dir)) if os.path.isdir(main_dir) else set()
    every = sorted(os.listdir(all_dir)) if os.path.isdir(all_dir) else sorted(main)
    res_dirs, packages = [], []
    for name in every:
        path = os.path.join(all_dir if os.path.isdir(all_dir) else main_dir, name)
        out = os.path.join(target, "aar", name[:-4])
        stamp = os.path.join(out, ".unpacked")
        classes = os.path.join(target, "classes" if name in main else "test-classes")
        if not os.path.exists(stamp):
            shutil.rmtree(out, ignore_errors=True)
            with zipfile.ZipFile(path) as z:
                z.extractall(out)
            jars = ["classes.jar"]
            libs = os.path.join(out, "libs")
            if os.path.isdir(libs):
                jars += ["libs/" + j for j in sorted(os.listdir(libs))]
            for jar in jars:
                jp = os.path.join(out, jar)
                if os.path.exists(jp):
                    with zipfile.ZipFile(jp) as z:
                        for m in z.namelist():
                            if m != "META-INF/MANIFEST.MF":
                                z.extract(m, classes)
            fix_res(os.path.join(out, "res"))
            open(stamp, "w").close()
        if os.path.isdir(os.path.join(out, "res")):
            res_dirs.append(os.path.join(out, "res"))
        rtxt = os.path.join(out, "R.txt")
        if os.path.exists(rtxt) and os.path.getsize(rtxt) > 0:
            m = re.search(r'package="([^"]+)"', open(os.path.join(out, "AndroidManifest.xml"), encoding="utf-8").read())
            if m:
                packages.append(m.group(1))
    return res_dirs, packages


def fix_res(res):
    """aapt2 syntax that Debian's aapt doesn't read, and an attribute newer than its framework."""
    if not os.path.isdir(res):
        return
    for d, _, names in os.walk(res):
        for n in names:
            if not n.endswith(".xml"):
                continue
            p = os.path.join(d, n)
            text = open(p, encoding="utf-8").read()
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item name="\1" type="id"/>', text)
            new = re.sub(r'\s+android:lStar="[^"]*"', "", new)
            new = re.sub(r'\s*<item name="android:lStar">[^<]*</item>', "", new)
            new = re.sub(r'\s*<attr name="android:lStar"\s*/>', "", new)
            if new != text:
                open(p, "w", encoding="utf-8").write(new)


def run_aapt(res_dirs, packages):
    gen = os.path.join(target, "generated-sources/r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(root, "src/main/AndroidManifest.xml"),
           "-S", os.path.join(root, "src/main/res")]
    for r in res_dirs:
        cmd += ["-S", r]
    assets = os.path.join(root, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(target, "resources.ap_")]
    if packages:
        cmd += ["--extra-packages", ":".join(sorted(set(packages)))]
    subprocess.run(cmd, check=True)
    os.remove(os.path.join(gen, "cc/cd/futbolizinda/R.java"))


def test_config():
    d = os.path.join(target, "test-classes/com/android/tools")
    os.makedirs(d, exist_ok=True)
    with open(os.path.join(d, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(root, "src/main/AndroidManifest.xml"))
        f.write("android_resource_apk=%s\n" % os.path.join(target, "resources.ap_"))
        f.write("android_custom_package=cc.cd.futbolizinda\n")


run_aapt(*unpack_aars())
test_config()
