// Android build steps that Maven has no plugin for here, run by gmavenplus at generate-sources:
// 1. unpack every AAR and put its classes.jar on the class paths in place of the .aar;
// 2. compile src/main/res with the AARs' resources through Debian's aapt into target/app.ap_;
// 3. write one R class per AAR package (only that AAR's names, with the merged table's ids),
//    skipping the packages whose R.java the sources already hold;
// 4. write Robolectric's com/android/tools/test_config.properties.
import java.util.zip.ZipFile
import org.apache.maven.artifact.handler.DefaultArtifactHandler

def base = project.basedir
def target = new File(project.build.directory)
def aarRoot = new File(target, 'aar')
def jarHandler = new DefaultArtifactHandler('jar')
jarHandler.addedToClasspath = true

def unzip = { File zip, File dest ->
    new ZipFile(zip).withCloseable { z ->
        z.entries().each { e ->
            def out = new File(dest, e.name)
            if (e.directory) { out.mkdirs(); return }
            out.parentFile.mkdirs()
            out.withOutputStream { o -> z.getInputStream(e).withCloseable { o << it } }
        }
    }
}

def libs = []
project.artifacts.findAll { it.type == 'aar' }.each { a ->
    def dir = new File(aarRoot, "${a.groupId}-${a.artifactId}-${a.version}")
    if (!new File(dir, 'AndroidManifest.xml').exists()) unzip(a.file, dir)
    def classes = new File(dir, 'classes.jar')
    if (!classes.exists()) {
        new java.util.jar.JarOutputStream(new FileOutputStream(classes)).close()
    }
    a.file = classes
    a.artifactHandler = jarHandler
    def pkg = (new File(dir, 'AndroidManifest.xml').text =~ /package="([^"]+)"/)[0][1]
    libs << [dir: dir, pkg: pkg]
}

// Debian's aapt knows framework API 29: rewrite the AAR resources it rejects into copies.
def fixRes = { File dir ->
    def src = new File(dir, 'res')
    if (!src.directory || !src.list()) return null
    def dest = new File(dir, 'res-fixed')
    if (dest.exists()) return dest
    def macros = [:]
    src.eachFileRecurse { f ->
        if (f.name.endsWith('.xml') && f.parentFile.name.startsWith('values')) {
            (f.text =~ /<macro name="([^"]+)">([^<]*)<\/macro>/).each { macros[it[1]] = it[2] }
        }
    }
    src.eachFileRecurse { f ->
        if (f.directory) return
        def out = new File(dest, f.path.substring(src.path.length()))
        out.parentFile.mkdirs()
        if (!f.name.endsWith('.xml')) { out.bytes = f.bytes; return }
        def t = f.text
        t = t.replaceAll(/<macro name="[^"]+">[^<]*<\/macro>/, '')
        t = t.replaceAll(/@macro\/([\w.]+)/) { all, n -> macros[n] ?: all }
        t = t.replaceAll(/<id name="([^"]+)"\s*\/>/, '<item type="id" name="$1"/>')
        t = t.replaceAll(/<dimen name="([^"]+)">([\d.]+)%<\/dimen>/, '<item name="$1" type="dimen" format="fraction">$2%</item>')
        t = t.replaceAll(/\s*android:lStar="[^"]*"/, '')
        t = t.replaceAll(/<item name="android:lStar">[^<]*<\/item>|<attr [^>]*name="android:lStar"[^>]*\/>/, '')
        t = t.replaceAll(/@android:color\/system_\w+/, '#FF808080')
        if (f.parentFile.name.startsWith('layout')) t = t.replaceAll(/"@id\//, '"@+id/')
        // Inside a declare-styleable, an android: attr may only be referenced, once.
        t = t.replaceAll(/(?s)<declare-styleable[^>]*>.*?<\/declare-styleable>/) { block ->
            def seen = [] as Set
            block.replaceAll(/<attr [^>]*?name="(android:\w+)"[^>]*?(\/>|>.*?<\/attr>)/) { all, n, rest ->
                seen.add(n) ? "<attr name=\"$n\"/>" : ''
            }
        }
        out.text = t
    }
    dest
}

def resDirs = libs.collect { fixRes(it.dir) }.findAll { it != null }
def manifest = new File(base, 'src/main/AndroidManifest.xml')
def apk = new File(target, 'app.ap_')
def aaptGen = new File(target, 'aapt-gen')
aaptGen.mkdirs()
def cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay', '--no-version-vectors',
           '-M', manifest.path, '-I', project.properties['android.framework.res'],
           '-S', new File(base, 'src/main/res').path]
resDirs.each { cmd += ['-S', it.path] }
cmd += ['-J', aaptGen.path, '-F', apk.path, '--output-text-symbols', target.path]
def proc = cmd.execute()
def err = new StringBuilder()
proc.consumeProcessOutput(new StringBuilder(), err)
if (proc.waitFor() != 0) throw new RuntimeException("aapt failed:\n" + err)

// Merged ids by "type name".
def ids = [:]
new File(target, 'R.txt').eachLine { line ->
    def p = line.split(' ', 4)
    ids["${p[1]} ${p[2]}"] = [p[0], p[3]]
}
def rDir = new File(target, 'generated-sources/r')
def own = ['com.example.myapplication', 'coil3.core'] as Set
libs.groupBy { it.pkg }.each { pkg, group ->
    if (pkg in own) return
    def names = [:].withDefault { new TreeSet() }
    group.each { lib ->
        def rtxt = new File(lib.dir, 'R.txt')
        if (rtxt.exists()) rtxt.eachLine { line ->
            def p = line.split(' ', 4)
            if (p.length == 4 && ids["${p[1]} ${p[2]}"]) names[p[1]] << p[2]
        }
    }
    if (!names) return
    def sb = new StringBuilder("package $pkg;\n\npublic final class R {\n")
    names.each { type, set ->
        sb << "  public static final class $type {\n"
        set.each { n ->
            def (kind, value) = ids["$type $n"]
            def javaType = kind == 'int[]' ? 'int[]' : 'int'
            def v = kind == 'int[]' ? "new int[] ${value}" : value
            sb << "    public static final $javaType $n = $v;\n"
        }
        sb << "  }\n"
    }
    sb << "}\n"
    def out = new File(rDir, pkg.replace('.', '/') + '/R.java')
    out.parentFile.mkdirs()
    out.text = sb.toString()
}
project.addCompileSourceRoot(rDir.path)

def cfg = new File(target, 'test-classes/com/android/tools/test_config.properties')
cfg.parentFile.mkdirs()
cfg.text = "android_merged_manifest=${manifest.path}\nandroid_resource_apk=${apk.path}\n" +
        "android_custom_package=com.example.myapplication\n"
