#!/usr/bin/env python3
"""Build step run by Maven (generate-sources): unpacks the AARs that target/aars holds, puts their
classes on the class path (target/classes), links the app's and the libraries' resources with
Debian's aapt into target/resources.ap_ (R classes into target/generated-sources/r), writes
Robolectric's test_config.properties and compiles native-lib for this machine with gcc."""
import glob, os, re, shutil, subprocess, sys, zipfile

ROOT = os.path.abspath(os.path.join(os.path.dirname(__file__), ".."))
T = os.path.abspath(sys.argv[1]) if len(sys.argv) > 1 else os.path.join(ROOT, "target")
AARS, UNPACKED = os.path.join(T, "aars"), os.path.join(T, "aar")
FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk"
APP_PACKAGES = ["com.torrolin.videomerge", "com.fennotro.audioeditor"]


def unpack(aar):
    name = os.path.basename(aar)[:-4]
    out = os.path.join(UNPACKED, name)
    if os.path.isdir(out):
        return out
    with zipfile.ZipFile(aar) as z:
        z.extractall(out)
    jars = [os.path.join(out, "classes.jar")] + glob.glob(os.path.join(out, "libs", "*.jar"))
    for jar in jars:
        if os.path.exists(jar):
            with zipfile.ZipFile(jar) as z:
                for entry in z.namelist():
                    if entry.endswith(".class") and not entry.startswith("META-INF"):
                        z.extract(entry, os.path.join(T, "classes"))
    res = os.path.join(out, "res")
    if os.path.isdir(res):
        for folder in glob.glob(os.path.join(res, "*-v*")):
            m = re.search(r"-v(\d+)$", folder)
            if m and int(m.group(1)) > 29:  # the framework that aapt links against is API 29
                shutil.rmtree(folder)
        rewrite_resources(res)
    return out


def rewrite_resources(res):
    """aapt 1 and the API 29 framework are older than the AARs: these rewrites make them link."""
    macros = {}
    for path in glob.glob(os.path.join(res, "values*", "*.xml")):
        for name, value in re.findall(r'<macro name="([^"]+)">([^<]*)</macro>', open(path, encoding="utf-8").read()):
            macros[name] = value
    for path in glob.glob(os.path.join(res, "*", "*.xml")):
        text = open(path, encoding="utf-8").read()
        new = text
        if os.path.basename(os.path.dirname(path)).startswith("values"):
            new = re.sub(r'<id name="([^"]+)"\s*/>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'<id name="([^"]+)"\s*>\s*</id>', r'<item type="id" name="\1"/>', new)
            new = re.sub(r'\s*<macro name="[^"]+">[^<]*</macro>', "", new)
            new = fix_styleables(new)
            new = re.sub(r'(<dimen name="[^"]+">)\d+%(</dimen>)', r'\g<1>0dp\2', new)  # no fraction dimens
        else:
            new = new.replace('"@id/', '"@+id/')  # aapt 1 takes no forward id references
        new = re.sub(r'[ \t]*<attr name="android:lStar"\s*/>\n?', "", new)
        new = re.sub(r'@macro/([A-Za-z0-9_]+)', lambda m: macros.get(m.group(1), m.group(0)), new)
        if new != text:
            open(path, "w", encoding="utf-8").write(new)


def fix_styleables(text):
    def fix(block):
        seen, lines = set(), []
        for line in block.group(0).split("\n"):
            m = re.search(r'<attr\b[^>]*name="([^"]+)"', line)
            if m:
                if m.group(1) in seen and line.strip().endswith("/>"):
                    continue
                seen.add(m.group(1))
                if m.group(1).startswith("android:"):
                    line = re.sub(r'\s+format="[^"]*"', "", line)
            lines.append(line)
        return "\n".join(lines)
    return re.sub(r'<declare-styleable\b.*?</declare-styleable>', fix, text, flags=re.S)


def manifest_package(folder):
    m = re.search(r'package="([^"]+)"', open(os.path.join(folder, "AndroidManifest.xml"), encoding="utf-8").read())
    return m.group(1) if m else None


def link(folders):
    gen = os.path.join(T, "generated-sources", "r")
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    packages = [manifest_package(f) for f in folders if os.path.isdir(os.path.join(f, "res"))]
    packages = sorted(set(p for p in packages if p)) + APP_PACKAGES[1:]
    cmd = ["aapt", "package", "-f", "-m", "--auto-add-overlay", "--no-version-vectors",
           "-M", os.path.join(ROOT, "src/main/AndroidManifest.xml"), "-S", os.path.join(ROOT, "src/main/res")]
    for f in folders:
        if os.path.isdir(os.path.join(f, "res")):
            cmd += ["-S", os.path.join(f, "res")]
    assets = os.path.join(ROOT, "src/main/assets")
    if os.path.isdir(assets):
        cmd += ["-A", assets]
    cmd += ["-I", FRAMEWORK, "-J", gen, "-F", os.path.join(T, "resources.ap_"),
            "--extra-packages", ":".join(packages)]
    result = subprocess.run(cmd, capture_output=True, text=True)
    if result.returncode != 0:
        sys.stderr.write(result.stdout + result.stderr)
        sys.exit("aapt failed")


ANDROID_LSTAR = 0x01010647  # android:lStar (API 31), which the API 29 framework lacks


def add_lstar(gen):
    """core reads R.styleable.ColorStateListItem_android_lStar on API 31+: the attribute that was
    dropped before linking goes back into each generated ColorStateListItem array, in id order."""
    for path in glob.glob(os.path.join(gen, "**", "R.java"), recursive=True):
        text = open(path, encoding="utf-8").read()
        m = re.search(r"public static final int\[\] ColorStateListItem = \{([^}]*)\};", text)
        if not m or "ColorStateListItem_android_lStar" in text:
            continue
        ids = [int(x, 16) for x in re.findall(r"0x[0-9a-fA-F]+", m.group(1))]
        pos = sum(1 for i in ids if i < ANDROID_LSTAR)
        ids.insert(pos, ANDROID_LSTAR)
        text = text.replace(m.group(0), "public static final int[] ColorStateListItem = {\n            "
                            + ", ".join("0x%08x" % i for i in ids) + "\n        };")
        text = re.sub(r"public static final int ColorStateListItem_(\w+) = (\d+);",
                      lambda f: "public static final int ColorStateListItem_%s = %d;" % (
                          f.group(1), int(f.group(2)) + (int(f.group(2)) >= pos)), text)
        text = text.replace("public static final int ColorStateListItem_alpha = ",
                            "public static final int ColorStateListItem_android_lStar = %d;\n"
                            "        public static final int ColorStateListItem_alpha = " % pos, 1)
        open(path, "w", encoding="utf-8").write(text)


def test_config():
    folder = os.path.join(T, "test-config", "com", "android", "tools")
    os.makedirs(folder, exist_ok=True)
    with open(os.path.join(folder, "test_config.properties"), "w") as f:
        f.write("android_merged_manifest=%s\n" % os.path.join(ROOT, "src/main/AndroidManifest.xml"))
        f.write("android_merged_resources=%s\n" % os.path.join(ROOT, "src/main/res"))
        f.write("android_merged_assets=%s\n" % os.path.join(ROOT, "src/main/assets"))
        f.write("android_resource_apk=%s\n" % os.path.join(T, "resources.ap_"))
        f.write("android_custom_package=%s\n" % APP_PACKAGES[0])


def native():
    sources = glob.glob(os.path.join(ROOT, "src/main/cpp/*.c"))
    if not sources:
        return
    java_home = os.path.dirname(os.path.dirname(os.path.realpath(shutil.which("javac"))))
    out = os.path.join(T, "native")
    os.makedirs(out, exist_ok=True)
    subprocess.run(["gcc", "-shared", "-fPIC", "-O2", "-I", os.path.join(java_home, "include"),
                    "-I", os.path.join(java_home, "include", "linux"), "-o",
                    os.path.join(out, "libnative-lib.so")] + sources + ["-lm"], check=True)


if __name__ == "__main__":
    os.makedirs(os.path.join(T, "classes"), exist_ok=True)
    folders = [unpack(a) for a in sorted(glob.glob(os.path.join(AARS, "*.aar")))]
    link(folders)
    add_lstar(os.path.join(T, "generated-sources", "r"))
    test_config()
    native()
