#!/usr/bin/env python3
"""Android steps of the Maven build (run by exec-maven-plugin in generate-sources).

1. Copies src/main/java, less the files named in build/excluded.txt, to target/included-sources.
2. Explodes the AARs that maven-dependency-plugin copied to target/aars/{main,test}: their classes go
   to target/classes (test-only AARs to target/test-classes), their res/ is handed to aapt after two
   rewrites aapt 1 needs (<id name=".."/> tags, android:lStar in styleables).
3. Runs Debian's aapt 1 against framework-res.apk: R.java for com.android.notes, for every other
   package whose R the code reads, and for each AAR's package; and the resource APK.
4. Writes com/android/tools/test_config.properties for Robolectric.
Usage: android.py <basedir> <target>
"""
import glob
import os
import re
import shutil
import subprocess
import sys
import zipfile

BASE, TARGET = sys.argv[1], sys.argv[2]
SRC = os.path.join(BASE, "src/main/java")
MANIFEST = os.path.join(BASE, "src/main/AndroidManifest.xml")
RES = os.path.join(BASE, "src/main/res")
ASSETS = os.path.join(BASE, "src/main/assets")
EXCLUDED = os.path.join(BASE, "build/excluded.txt")
INCLUDED = os.path.join(TARGET, "included-sources")
EXPLODED = os.path.join(TARGET, "aar-exploded")
GEN = os.path.join(TARGET, "generated-sources/aapt")
APK = os.path.join(TARGET, "android/resources.ap_")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
SDK = "29"
# R classes that are not made by aapt: the platform's and the calendar SDK's given R.java
OWN_R = {"com.android.internal", "android"}


def excluded():
    if not os.path.exists(EXCLUDED):
        return set()
    with open(EXCLUDED) as f:
        return {l.split("#")[0].strip() for l in f if l.split("#")[0].strip()}


def copy_sources():
    skip = excluded()
    wanted = set()
    for root, _, files in os.walk(SRC):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), SRC)
            if rel not in skip:
                wanted.add(rel)
    for root, _, files in os.walk(INCLUDED):
        for name in files:
            rel = os.path.relpath(os.path.join(root, name), INCLUDED)
            if rel not in wanted:
                os.remove(os.path.join(root, name))
    for rel in wanted:
        src, dst = os.path.join(SRC, rel), os.path.join(INCLUDED, rel)
        if not os.path.exists(dst) or os.path.getmtime(dst) < os.path.getmtime(src):
            os.makedirs(os.path.dirname(dst), exist_ok=True)
            shutil.copy2(src, dst)
    return wanted


def r_packages(sources):
    """Packages whose R the included code reads: imported, qualified, or its own package's R."""
    pkgs = set()
    for rel in sources:
        if not rel.endswith((".java", ".kt")):
            continue
        with open(os.path.join(INCLUDED, rel), encoding="utf-8", errors="replace") as f:
            text = f.read()
        pkgs.update(re.findall(r"\bimport\s+([a-z][\w.]*)\.R\s*;?\s*$", text, re.M))
        pkgs.update(re.findall(r"\b([a-z][\w]*(?:\.[a-z][\w]*)+)\.R\.[a-z]+\.", text))
        m = re.search(r"^\s*package\s+([\w.]+)", text, re.M)
        imported = re.search(r"^\s*import\s+[\w.]+\.R\s*;?\s*$", text, re.M)
        if m and not imported and re.search(r"(?<![\w.])R\.[a-z]+\.\w", text):
            pkgs.add(m.group(1))
    given = {os.path.dirname(p).replace("/", ".") for p in sources if p.endswith("/R.java")}
    return sorted(p for p in pkgs if p not in OWN_R and p not in given and not p.startswith("android."))


def unzip(jar, dest):
    with zipfile.ZipFile(jar) as z:
        for info in z.infolist():
            # Kotlin finds the top-level functions of a library through its META-INF/*.kotlin_module.
            if (info.filename.endswith(".class") and not info.filename.startswith("META-INF/")) \
                    or info.filename.endswith(".kotlin_module"):
                z.extract(info, dest)


def dedupe_attrs(match):
    """aapt 1 rejects an attribute named twice in one styleable."""
    seen, lines = set(), []
    for line in match.group(0).split("\n"):
        m = re.match(r'\s*<attr name="([^"]+)"\s*/>\s*$', line)
        if m and m.group(1) in seen:
            continue
        if m:
            seen.add(m.group(1))
        lines.append(line)
    return "\n".join(lines)


def fix_values(res_dir):
    """aapt 1 rejects <id name=".."/> tags, the API 31 attribute android:lStar and formats given
    to android: attributes."""
    for path in glob.glob(os.path.join(res_dir, "values*/*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = re.sub(r"<id name=\"([^\"]+)\"\s*/>", r'<item type="id" name="\1"/>', text)
        new = new.replace('<attr name="android:lStar"/>', '<attr name="android_lStar" format="float"/>')
        new = re.sub(r"<item name=\"android:lStar\">[^<]*</item>", "", new)
        new = re.sub(r'<attr format="[^"]*" name="(android:[^"]+)"\s*/>', r'<attr name="\1"/>', new)
        new = re.sub(r"<declare-styleable[^>]*>.*?</declare-styleable>", dedupe_attrs, new, flags=re.S)
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)
    # aapt 1 cannot look an id up before the layout that declares it: declare it where it is named
    for path in glob.glob(os.path.join(res_dir, "layout*/*.xml")):
        with open(path, encoding="utf-8") as f:
            text = f.read()
        new = text.replace('"@id/', '"@+id/')
        if new != text:
            with open(path, "w", encoding="utf-8") as f:
                f.write(new)


def explode(kind):
    """Returns [(package, res dir)] of the AARs of target/aars/<kind>."""
    out = []
    classes = os.path.join(TARGET, "classes" if kind == "main" else "test-classes")
    for aar in sorted(glob.glob(os.path.join(TARGET, "aars", kind, "*.aar"))):
        name = os.path.basename(aar)[:-4]
        if kind == "test" and os.path.exists(os.path.join(TARGET, "aars/main", name + ".aar")):
            continue
        dest = os.path.join(EXPLODED, name)
        stamp = os.path.join(dest, ".done-v2-" + kind)
        if not os.path.exists(stamp) or os.path.getmtime(stamp) < os.path.getmtime(aar):
            shutil.rmtree(dest, ignore_errors=True)
            with zipfile.ZipFile(aar) as z:
                z.extractall(dest)
            for jar in [os.path.join(dest, "classes.jar")] + glob.glob(os.path.join(dest, "libs/*.jar")):
                if os.path.exists(jar):
                    unzip(jar, classes)
            if os.path.isdir(os.path.join(dest, "res")):
                fix_values(os.path.join(dest, "res"))
            open(stamp, "w").close()
        with open(os.path.join(dest, "AndroidManifest.xml"), encoding="utf-8") as f:
            pkg = re.search(r'package="([^"]+)"', f.read()).group(1)
        res = os.path.join(dest, "res")
        if kind == "main":
            out.append((pkg, res if os.path.isdir(res) and os.listdir(res) else None))
    return out


def newest(paths):
    t = 0
    for p in paths:
        if os.path.isdir(p):
            for root, _, files in os.walk(p):
                for n in files:
                    t = max(t, os.path.getmtime(os.path.join(root, n)))
        elif os.path.exists(p):
            t = max(t, os.path.getmtime(p))
    return t


def aapt(aars, packages):
    extra = sorted({p for p, _ in aars} | set(packages))
    extra = [p for p in extra if p != "com.android.notes"]
    inputs = [MANIFEST, RES, ASSETS, EXCLUDED, os.path.join(BASE, "pom.xml"), os.path.join(TARGET, "aars")]
    stamp = os.path.join(TARGET, "android/packages.txt")
    listing = "\n".join(extra)
    if (os.path.exists(APK) and os.path.getmtime(APK) > newest(inputs) and os.path.exists(stamp)
            and open(stamp).read() == listing):
        return
    shutil.rmtree(GEN, ignore_errors=True)
    os.makedirs(GEN, exist_ok=True)
    os.makedirs(os.path.dirname(APK), exist_ok=True)
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "--min-sdk-version", SDK, "--target-sdk-version", SDK,
           "-M", MANIFEST, "-S", RES]
    for _, res in aars:
        if res:
            cmd += ["-S", res]
    if os.path.isdir(ASSETS):
        cmd += ["-A", ASSETS]
    cmd += ["--extra-packages", ":".join(extra), "-I", FRAMEWORK, "-J", GEN, "-F", APK]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")
    with open(stamp, "w") as f:
        f.write(listing)


def test_config():
    dest = os.path.join(TARGET, "test-classes/com/android/tools")
    os.makedirs(dest, exist_ok=True)
    with open(os.path.join(dest, "test_config.properties"), "w") as f:
        f.write("android_resource_apk=%s\n" % os.path.abspath(APK))
        f.write("android_merged_manifest=%s\n" % os.path.abspath(MANIFEST))
        f.write("android_custom_package=com.android.notes\n")


def main():
    sources = copy_sources()
    aars = explode("main")
    explode("test")
    aapt(aars, r_packages(sources))
    test_config()


if __name__ == "__main__":
    main()
