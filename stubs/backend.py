#!/usr/bin/env python3
"""Stand-in for the WV Diesel workshop's back-end server, the one the Android app calls at
MainActivity.url ("http://localhost:8780/"), together with its tax-registry (SUNAT RUC) lookup.
Standard library only. The mail server's stand-in is stubs/java/.../ReceptorCorreo.java, which the
tests start on the smtp_port setting and which saves each mail as DATA/mail/*.eml.

Run from the repo root:  python3 stubs/backend.py [--port 8780] [--data target/backend]
                                                  [--seed stubs/seed.json]
Every app call is a form-urlencoded POST to /NAME (see ROUTES). Stored PDFs and photos go to
DATA/files/otN/... and are served back at /files/otN/....
"""
import argparse
import base64
import binascii
import datetime
import json
import mimetypes
import os
import re
import sqlite3
import sys
import threading
import traceback
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from itertools import zip_longest
from urllib.parse import parse_qs, unquote, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
DATA = "target/backend"
DB_LOCK = threading.RLock()  # one request at a time touches the database and the files

SCHEMA = """
CREATE TABLE IF NOT EXISTS usuarios(id INTEGER PRIMARY KEY, usuario TEXT UNIQUE NOT NULL,
    contra TEXT NOT NULL, nombre TEXT DEFAULT '');
CREATE TABLE IF NOT EXISTS locales(id INTEGER PRIMARY KEY, local TEXT NOT NULL);
CREATE TABLE IF NOT EXISTS usuario_local(idUser INTEGER, idLocal INTEGER, PRIMARY KEY(idUser, idLocal));
CREATE TABLE IF NOT EXISTS vendedores(id INTEGER PRIMARY KEY, vendedor TEXT);
CREATE TABLE IF NOT EXISTS departamentos(id INTEGER PRIMARY KEY, departamento TEXT);
CREATE TABLE IF NOT EXISTS provincias(id INTEGER PRIMARY KEY, idDepartamento INTEGER, provincia TEXT);
CREATE TABLE IF NOT EXISTS distritos(id INTEGER PRIMARY KEY, idProvincia INTEGER, distrito TEXT);
CREATE TABLE IF NOT EXISTS clientes(id INTEGER PRIMARY KEY, cliente TEXT, ruc TEXT UNIQUE, direccion TEXT,
    telefono TEXT, email TEXT, responsable TEXT, idDepartamento INTEGER, idProvincia INTEGER,
    idDistrito INTEGER, fecha TEXT);
CREATE TABLE IF NOT EXISTS pc(id INTEGER PRIMARY KEY, ruc TEXT, nombre TEXT, cargo TEXT, telefono TEXT,
    correo TEXT, tipoTelefono TEXT, fecha TEXT);
CREATE TABLE IF NOT EXISTS vehiculos(id INTEGER PRIMARY KEY, placa TEXT UNIQUE, marca TEXT, modelo TEXT,
    aplicacion TEXT, kmhora TEXT, lugar TEXT, msnm TEXT, motor TEXT, anio TEXT, fecha TEXT);
CREATE TABLE IF NOT EXISTS sunat(ruc TEXT PRIMARY KEY, razon_social TEXT, direccion TEXT);
CREATE TABLE IF NOT EXISTS articulos(id INTEGER PRIMARY KEY, orden INTEGER, descripcion TEXT);
CREATE TABLE IF NOT EXISTS materiales(id INTEGER PRIMARY KEY, idPadre INTEGER, descripcion TEXT,
    stock INTEGER, precio REAL);
CREATE TABLE IF NOT EXISTS inventario(id INTEGER PRIMARY KEY, descripcion TEXT, pv REAL, stock INTEGER);
CREATE TABLE IF NOT EXISTS versiones(id INTEGER PRIMARY KEY, version REAL, ruta TEXT);
CREATE TABLE IF NOT EXISTS internamientos(id INTEGER PRIMARY KEY, correlativo INTEGER UNIQUE, ruc TEXT,
    descripcion TEXT, modelo TEXT, inyector TEXT, numero TEXT, regulador TEXT, otros TEXT,
    faltantes TEXT, fallas TEXT, trajo TEXT, vendedor TEXT, idUser INTEGER, local TEXT, placa TEXT,
    tipoAtencion TEXT, fallaVehiculo TEXT, observacionCliente TEXT, numeroGuia TEXT, ruta TEXT,
    rutaGuia TEXT, status TEXT, fecha TEXT);
CREATE TABLE IF NOT EXISTS imagenes(id INTEGER PRIMARY KEY, idInternamiento INTEGER, ruta TEXT);
CREATE TABLE IF NOT EXISTS cotizaciones(id INTEGER PRIMARY KEY, idInternamiento INTEGER, correlativo INTEGER,
    cliente TEXT, atencion TEXT, modelo_unidad TEXT, motor TEXT, modelo_bomba TEXT, marca TEXT,
    bi_n TEXT, inyector TEXT, regulador TEXT, anio TEXT, aplicacion TEXT, maquina TEXT, numero TEXT,
    codPadre INTEGER, idUser INTEGER, local TEXT, ruta TEXT, fecha TEXT);
CREATE TABLE IF NOT EXISTS cotizacion_detalle(id INTEGER PRIMARY KEY, idCotizacion INTEGER,
    idMaterial INTEGER, descripcion TEXT, cantidad INTEGER, codigo TEXT, precio REAL);
CREATE TABLE IF NOT EXISTS documentos(id INTEGER PRIMARY KEY, idInternamiento INTEGER, tipo TEXT,
    nombre TEXT, archivo TEXT, fecha TEXT);
"""

INTAKE_FIELDS = ["descripcion", "modelo", "inyector", "numero", "regulador", "otros", "faltantes",
                 "fallas", "trajo", "vendedor", "local", "placa", "tipoAtencion", "fallaVehiculo",
                 "observacionCliente"]
QUOTE_FIELDS = ["cliente", "atencion", "modelo_unidad", "motor", "modelo_bomba", "marca", "bi_n",
                "inyector", "regulador", "anio", "aplicacion", "maquina", "numero", "local"]


class Fail(Exception):
    """Ends a request with an HTTP error status and a plain-text body (Volley: onErrorResponse)."""

    def __init__(self, code, text):
        super().__init__(text)
        self.code, self.text = code, text


# ---------------------------------------------------------------- helpers

def today():
    return datetime.date.today().isoformat()


def s(v):
    return "" if v is None else str(v)


def toint(v, default=None):
    try:
        return int(str(v).strip())
    except (TypeError, ValueError):
        return default


def tofloat(v, default=0.0):
    try:
        return float(str(v).strip())
    except (TypeError, ValueError):
        return default


def like(text):
    """A LIKE pattern matching text anywhere (used with ESCAPE '\\')."""
    return "%" + re.sub(r"([%_\\])", r"\\\1", text.upper()) + "%"


def b64(text, what):
    clean = re.sub(r"[^A-Za-z0-9+/]", "", text or "")  # drops line breaks and padding
    if not clean:
        raise Fail(400, "FALTA EL ARCHIVO " + what)
    try:
        return base64.b64decode(clean + "=" * (-len(clean) % 4))
    except (binascii.Error, ValueError):
        raise Fail(400, "BASE64 INVALIDO EN " + what)


def save(rel, data):
    """Writes data under DATA and returns rel, the path the app appends to its url."""
    full = os.path.join(DATA, rel)
    os.makedirs(os.path.dirname(full), exist_ok=True)
    with open(full, "wb") as fh:
        fh.write(data)
    return rel


def remove(rel):
    try:
        os.remove(os.path.join(DATA, rel))
    except OSError:
        pass


def connect():
    db = sqlite3.connect(os.path.join(DATA, "wvdiesel.db"), timeout=30)
    db.row_factory = sqlite3.Row
    return db


def one(db, sql, args=()):
    return db.execute(sql, args).fetchone()


def rows(db, sql, args=()):
    return db.execute(sql, args).fetchall()


def cliente_row(db, ruc):
    return one(db, "SELECT * FROM clientes WHERE ruc=?", (ruc,))


def cliente_nombre(db, ruc):
    c = cliente_row(db, ruc)
    return c["cliente"] if c else s(ruc)


def vehiculo_row(db, placa):
    if not s(placa).strip():
        return None
    return one(db, "SELECT * FROM vehiculos WHERE UPPER(placa)=UPPER(?)", (placa.strip(),))


def intake_by_ot(db, ot):
    n = toint(ot)
    return None if n is None else one(db, "SELECT * FROM internamientos WHERE correlativo=?", (n,))


def intake_by_id(db, ident):
    n = toint(ident)
    return None if n is None else one(db, "SELECT * FROM internamientos WHERE id=?", (n,))


def has_quote(db, intake_id):
    return one(db, "SELECT 1 FROM cotizaciones WHERE idInternamiento=?", (intake_id,)) is not None


def store_doc(db, it, tipo, nombre, data, fname, fecha=None):
    """Saves one PDF of intake it as files/otN/fname ({} in fname = document id), listed by
    buscarExpediente."""
    cur = db.execute("INSERT INTO documentos(idInternamiento, tipo, nombre, archivo, fecha) "
                     "VALUES(?,?,?,?,?)", (it["id"], tipo, nombre, "", fecha or today()))
    ruta = save("files/ot%d/%s" % (it["correlativo"], fname.format(cur.lastrowid)), data)
    db.execute("UPDATE documentos SET archivo=? WHERE id=?", (ruta, cur.lastrowid))
    return ruta


def auth(db, f):
    user = one(db, "SELECT * FROM usuarios WHERE usuario=? AND contra=?",
               (f.get("usuario", ""), f.get("contra", "")))
    if user is None:
        raise Fail(403, "USUARIO O CONTRASEÑA INCORRECTOS")
    return user


# ---------------------------------------------------------------- catalogs and lookups

def update_app(db, f, user):
    return [{"version": r["version"], "ruta": s(r["ruta"])}
            for r in rows(db, "SELECT * FROM versiones ORDER BY version")]


def locales_habilitados(db, f, user):
    uid = toint(f.get("id"), user["id"])
    return [{"id": r["id"], "local": r["local"]} for r in rows(
        db, "SELECT l.id, l.local FROM locales l JOIN usuario_local u ON u.idLocal=l.id "
            "WHERE u.idUser=? ORDER BY l.id", (uid,))]


def vendedores(db, f, user):
    return [{"id": r["id"], "vendedor": r["vendedor"]}
            for r in rows(db, "SELECT * FROM vendedores ORDER BY id")]


def localidades(db, f, user):
    return {
        "departamentos": [dict(r) for r in rows(db, "SELECT id, departamento FROM departamentos ORDER BY id")],
        "provincias": [dict(r) for r in rows(db, "SELECT id, idDepartamento, provincia FROM provincias ORDER BY id")],
        "distritos": [dict(r) for r in rows(db, "SELECT id, idProvincia, distrito FROM distritos ORDER BY id")],
    }


def cliente_json(c):
    out = {k: s(c[k]) for k in ("cliente", "ruc", "direccion", "telefono", "email", "responsable")}
    out["id"] = c["id"]
    for k in ("idDepartamento", "idProvincia", "idDistrito"):
        out[k] = c[k] or 0
    return out


def buscar_cliente(db, f, user):
    ruc, nombre = f.get("ruc", "").strip(), f.get("cliente", "").strip()
    if ruc:
        found = rows(db, "SELECT * FROM clientes WHERE ruc=?", (ruc,))
    elif nombre:
        found = rows(db, "SELECT * FROM clientes WHERE UPPER(cliente) LIKE ? ESCAPE '\\' ORDER BY id",
                     (like(nombre),))
    else:
        found = []
    return [cliente_json(c) for c in found]


def sunat_ruc(db, f, user):
    r = one(db, "SELECT * FROM sunat WHERE ruc=?", (f.get("ruc", "").strip(),))
    if r is None:
        return {"success": False, "message": "RUC NO ENCONTRADO"}
    return {"success": True, "result": {"ruc": r["ruc"], "razon_social": s(r["razon_social"]),
                                        "direccion": s(r["direccion"])}}


def confirmar_cliente(db, f, user):
    ruc = f.get("ruc", "").strip()
    if not ruc:
        raise Fail(400, "FALTA EL RUC DEL CLIENTE")
    vals = [f.get(k, "") for k in ("cliente", "direccion", "telefono", "email", "responsable")]
    vals += [toint(f.get(k), 0) for k in ("idDepartamento", "idProvincia", "idDistrito")]
    if cliente_row(db, ruc):
        db.execute("UPDATE clientes SET cliente=?, direccion=?, telefono=?, email=?, responsable=?, "
                   "idDepartamento=?, idProvincia=?, idDistrito=?, fecha=? WHERE ruc=?", vals + [today(), ruc])
        return "CLIENTE ACTUALIZADO CORRECTAMENTE"
    db.execute("INSERT INTO clientes(cliente, direccion, telefono, email, responsable, idDepartamento, "
               "idProvincia, idDistrito, fecha, ruc) VALUES(?,?,?,?,?,?,?,?,?,?)", vals + [today(), ruc])
    return "CLIENTE REGISTRADO CORRECTAMENTE"


def pc_json(r):
    return {"id": r["id"], **{k: s(r[k]) for k in ("nombre", "cargo", "telefono", "correo", "tipoTelefono")}}


def buscar_pc(db, f, user):
    return [pc_json(r) for r in rows(db, "SELECT * FROM pc WHERE ruc=? ORDER BY id", (f.get("ruc", "").strip(),))]


def registrar_pc(db, f, user):
    ruc, nombre = f.get("ruc", "").strip(), f.get("nombre", "").strip()
    if not ruc or not nombre:
        raise Fail(400, "FALTA EL RUC O EL NOMBRE DEL CONTACTO")
    db.execute("INSERT INTO pc(ruc, nombre, cargo, telefono, correo, tipoTelefono, fecha) VALUES(?,?,?,?,?,?,?)",
               (ruc, nombre, f.get("cargo", ""), f.get("telefono", ""), f.get("correo", ""),
                f.get("tipoTelefono", ""), today()))
    return "CONTACTO REGISTRADO CORRECTAMENTE"


VEHICLE_FIELDS = ["marca", "modelo", "aplicacion", "kmhora", "lugar", "msnm", "motor", "anio"]


def vehiculo_json(v):
    return {"id": v["id"], "placa": s(v["placa"]), **{k: s(v[k]) for k in VEHICLE_FIELDS}}


def buscar_vehiculo(db, f, user):
    v = vehiculo_row(db, f.get("placa", ""))
    return [vehiculo_json(v)] if v else []


def confirmar_vehiculo(db, f, user):
    placa = f.get("placa", "").strip()
    if not placa:
        raise Fail(400, "FALTA LA PLACA")
    vals = [f.get(k, "") for k in VEHICLE_FIELDS]
    v = vehiculo_row(db, placa)
    if v:
        db.execute("UPDATE vehiculos SET marca=?, modelo=?, aplicacion=?, kmhora=?, lugar=?, msnm=?, "
                   "motor=?, anio=?, fecha=? WHERE id=?", vals + [today(), v["id"]])
        return "VEHICULO ACTUALIZADO CORRECTAMENTE"
    db.execute("INSERT INTO vehiculos(marca, modelo, aplicacion, kmhora, lugar, msnm, motor, anio, fecha, placa) "
               "VALUES(?,?,?,?,?,?,?,?,?,?)", vals + [today(), placa])
    return "VEHICULO REGISTRADO CORRECTAMENTE"


def lista_articulos(db, f, user):
    out = []
    for a in rows(db, "SELECT * FROM articulos ORDER BY orden, id"):
        mats = rows(db, "SELECT * FROM materiales WHERE idPadre=? ORDER BY id", (a["id"],))
        out.append({"id": a["id"], "descripcion": s(a["descripcion"]), "listaMateriales": [
            {"id": m["id"], "idPadre": m["idPadre"], "descripcion": s(m["descripcion"]),
             "stock": int(m["stock"] or 0), "precio": float(m["precio"] or 0)} for m in mats]})
    return out


def inventario(db, f, user):
    return [{"id": r["id"], "descripcion": s(r["descripcion"]), "pv": float(r["pv"] or 0),
             "stock": int(r["stock"] or 0)} for r in rows(db, "SELECT * FROM inventario ORDER BY id")]


# ---------------------------------------------------------------- intakes (internamientos)

def next_correlativo(db):
    return one(db, "SELECT COALESCE(MAX(correlativo), 0) + 1 FROM internamientos")[0]


def numero_internamiento(db, f, user):
    # Both fragments read it with getString("valor"), so it goes out as a string.
    return {"valor": str(next_correlativo(db))}


def internamiento(db, f, user):
    pdf = b64(f.get("archivo", ""), "DEL INTERNAMIENTO")
    guia = b64(f["guia"], "DE LA GUIA") if f.get("guia", "").strip() else None
    fotos = [b64(p, "DE LAS IMAGENES") for p in f.get("imagenesInternamiento", "").split(" ") if p.strip()]
    ruc = f.get("cliente", "").strip()
    vals = [f.get(k, "") for k in INTAKE_FIELDS]
    id_user = toint(f.get("idUser"), user["id"])
    old = None
    if f.get("otEdit", "0").strip() == "1":
        n = toint(f.get("correlativoOT"))
        if n is None:
            raise Fail(400, "FALTA EL NUMERO DE OT A EDITAR (correlativoOT)")
        old = one(db, "SELECT * FROM internamientos WHERE correlativo=?", (n,))
    else:
        n = next_correlativo(db)
    sets = ", ".join(k + "=?" for k in INTAKE_FIELDS)
    if old:
        db.execute("UPDATE internamientos SET ruc=?, idUser=?, " + sets + " WHERE id=?",
                   [ruc, id_user] + vals + [old["id"]])
        for img in rows(db, "SELECT ruta FROM imagenes WHERE idInternamiento=?", (old["id"],)):
            remove(img["ruta"])
        db.execute("DELETE FROM imagenes WHERE idInternamiento=?", (old["id"],))
        db.execute("DELETE FROM documentos WHERE idInternamiento=? AND tipo=?", (old["id"], "INTERNAMIENTO"))
    else:
        db.execute("INSERT INTO internamientos(correlativo, ruc, idUser, status, fecha, " + ", ".join(INTAKE_FIELDS)
                   + ") VALUES(?,?,?,?,?" + ",?" * len(INTAKE_FIELDS) + ")",
                   [n, ruc, id_user, "INTERNADO", today()] + vals)
    it = one(db, "SELECT * FROM internamientos WHERE correlativo=?", (n,))
    nombre = cliente_nombre(db, ruc)
    ruta = store_doc(db, it, "INTERNAMIENTO", "INTERNAMIENTO OT %d %s" % (n, nombre), pdf,
                     "internamiento.pdf", it["fecha"])
    db.execute("UPDATE internamientos SET ruta=? WHERE id=?", (ruta, it["id"]))
    if guia is not None:  # a guide not sent again on an edit keeps the stored one
        db.execute("DELETE FROM documentos WHERE idInternamiento=? AND tipo=?", (it["id"], "GUIA"))
        numero_guia = f.get("numeroGuia", "")
        ruta_guia = store_doc(db, it, "GUIA", "GUIA DE REMISION %s OT %d %s" % (numero_guia, n, nombre),
                              guia, "guia.pdf", it["fecha"])
        db.execute("UPDATE internamientos SET rutaGuia=?, numeroGuia=? WHERE id=?", (ruta_guia, numero_guia, it["id"]))
    for i, foto in enumerate(fotos, 1):
        db.execute("INSERT INTO imagenes(idInternamiento, ruta) VALUES(?,?)",
                   (it["id"], save("files/ot%d/imagen%d.png" % (n, i), foto)))
    if old:
        return "INTERNAMIENTO OT %d ACTUALIZADO CORRECTAMENTE" % n
    return "INTERNAMIENTO REGISTRADO CORRECTAMENTE CON OT %d" % n


def image_rows(db, intake_id):
    return rows(db, "SELECT * FROM imagenes WHERE idInternamiento=? ORDER BY id", (intake_id,))


def buscar_ot_edit(db, f, user):
    it = intake_by_ot(db, f.get("ot", ""))
    if it is None:
        return []
    c = cliente_row(db, it["ruc"])
    v = vehiculo_row(db, it["placa"])

    def name(table, col, ident):
        r = one(db, "SELECT %s FROM %s WHERE id=?" % (col, table), (ident,))
        return s(r[0]) if r else ""
    out = {
        "departamentoG": name("departamentos", "departamento", c["idDepartamento"]) if c else "",
        "provinciaG": name("provincias", "provincia", c["idProvincia"]) if c else "",
        "distritoG": name("distritos", "distrito", c["idDistrito"]) if c else "",
        "vendedor": s(it["vendedor"]),
        "clienteCliente": s(c["cliente"]) if c else s(it["ruc"]),
        "clienteRuc": s(it["ruc"]),
        "clienteDepartamento": (c["idDepartamento"] or 0) if c else 0,
        "clienteProvincia": (c["idProvincia"] or 0) if c else 0,
        "clienteDistrito": (c["idDistrito"] or 0) if c else 0,
        "placa": s(it["placa"]),
        "imagenesInternamiento": "|".join(r["ruta"] for r in image_rows(db, it["id"])),
    }
    for key, col in (("clienteDireccion", "direccion"), ("clienteCorreo", "email"),
                     ("clienteTelefono", "telefono"), ("clienteResponsable", "responsable")):
        out[key] = s(c[col]) if c else ""
    for k in VEHICLE_FIELDS:
        out["vehiculo" + k[0].upper() + k[1:]] = s(v[k]) if v else ""
    for k in INTAKE_FIELDS:
        out.setdefault(k, s(it[k]))
    return [out]


def lista_sc(db, f, extra="", args=()):
    found = rows(db, "SELECT * FROM internamientos i WHERE i.local=? AND NOT EXISTS "
                     "(SELECT 1 FROM cotizaciones q WHERE q.idInternamiento=i.id)" + extra +
                     " ORDER BY i.correlativo DESC", (f.get("local", ""),) + args)
    return [{"id": r["id"], "correlativo": r["correlativo"], "descripcion": s(r["descripcion"]),
             "fallas": s(r["fallas"]), "faltantes": s(r["faltantes"]),
             "cliente": cliente_nombre(db, r["ruc"]), "fecha": s(r["fecha"])} for r in found]


def listar_sc(db, f, user):
    return lista_sc(db, f)


def listar_scb(db, f, user):
    n = toint(f.get("idInternamiento"))
    return [] if n is None else lista_sc(db, f, " AND i.correlativo=?", (n,))


def internamiento_disponible(db, f, user):
    it = intake_by_id(db, f.get("idInternamiento"))
    if it is None:
        return "NO EXISTE EL INTERNAMIENTO"
    if has_quote(db, it["id"]):
        return "EL INTERNAMIENTO OT %d YA TIENE COTIZACION" % it["correlativo"]
    return {"id": it["id"], "correlativo": it["correlativo"], "disponible": True}


def coti_tecnico(db, f, user):
    it = intake_by_id(db, f.get("idInternamiento"))
    if it is None:
        raise Fail(404, "NO EXISTE EL INTERNAMIENTO " + f.get("idInternamiento", ""))
    pdf = b64(f.get("archivo", ""), "DE LA COTIZACION")
    cur = db.execute("INSERT INTO cotizaciones(idInternamiento, correlativo, codPadre, idUser, fecha, "
                     + ", ".join(QUOTE_FIELDS) + ") VALUES(?,?,?,?,?" + ",?" * len(QUOTE_FIELDS) + ")",
                     [it["id"], it["correlativo"], toint(f.get("codPadre")), toint(f.get("idUser"), user["id"]),
                      today()] + [f.get(k, "") for k in QUOTE_FIELDS])
    qid = cur.lastrowid

    def parts(k):
        return f.get(k, "").split("|") if f.get(k, "") != "" else []
    for mid, desc, qty, cod, price in zip_longest(*map(parts, ("ids", "descripciones", "stocks", "codigos",
                                                                "precios")), fillvalue=""):
        db.execute("INSERT INTO cotizacion_detalle(idCotizacion, idMaterial, descripcion, cantidad, codigo, precio) "
                   "VALUES(?,?,?,?,?,?)", (qid, toint(mid), desc, toint(qty, 0), cod, tofloat(price)))
    nombre = f.get("cliente", "").strip() or cliente_nombre(db, it["ruc"])
    ruta = store_doc(db, it, "COTIZACION", "COTIZACION TECNICO OT %d %s" % (it["correlativo"], nombre),
                     pdf, "cotizacion-{}.pdf")
    db.execute("UPDATE cotizaciones SET ruta=? WHERE id=?", (ruta, qid))
    db.execute("UPDATE internamientos SET status=? WHERE id=?", ("COTIZADO", it["id"]))
    return "COTIZACION REGISTRADA CORRECTAMENTE PARA LA OT %d" % it["correlativo"]


def buscar_data_ot(db, f, user):
    it = intake_by_ot(db, f.get("ot", ""))
    if it is None:
        return {"valor": False, "cliente": [], "unidad": [], "componente": []}
    c = cliente_row(db, it["ruc"])
    cli = {"cliente": s(c["cliente"]) if c else s(it["ruc"]), "ruc": s(it["ruc"]), "vendedor": s(it["vendedor"]),
           "pc": [pc_json(r) for r in rows(db, "SELECT * FROM pc WHERE ruc=? ORDER BY id", (it["ruc"],))]}
    for k in ("direccion", "email", "telefono", "responsable"):
        cli[k] = s(c[k]) if c else ""
    v = vehiculo_row(db, it["placa"])
    unidad = [vehiculo_json(v)] if v else ([{"placa": s(it["placa"]), **{k: "" for k in VEHICLE_FIELDS}}]
                                          if s(it["placa"]).strip() else [])
    comp = {k: s(it[k]) for k in ("descripcion", "ruta", "modelo", "inyector", "numero", "regulador", "otros",
                                  "faltantes", "trajo", "fallas", "local", "fecha")}
    comp["correlativo"] = it["correlativo"]
    return {"valor": True, "cliente": [cli], "unidad": unidad, "componente": [comp]}


def entrega(db, f, user):
    it = intake_by_ot(db, f.get("ot", ""))
    if it is None:
        raise Fail(404, "NO EXISTE LA OT " + f.get("ot", ""))
    pdf = b64(f.get("archivo", ""), "DE LA ENTREGA")
    store_doc(db, it, "ENTREGA", "ENTREGA OT %d %s" % (it["correlativo"], cliente_nombre(db, it["ruc"])),
              pdf, "entrega-{}.pdf")
    db.execute("UPDATE internamientos SET status=? WHERE id=?", ("ENTREGADO", it["id"]))
    return "ENTREGA REGISTRADA CORRECTAMENTE PARA LA OT %d" % it["correlativo"]


def buscar_ot_it(db, f, user):
    it = intake_by_ot(db, f.get("ot", ""))
    if it is None:
        return {"data": [], "imagenes": []}
    c = cliente_row(db, it["ruc"])
    tec = one(db, "SELECT nombre, usuario FROM usuarios WHERE id=?", (it["idUser"],))
    data = {k: s(it[k]) for k in ("descripcion", "modelo", "inyector", "numero", "regulador", "otros",
                                  "faltantes", "trajo", "fallas", "ruta", "local", "fecha", "ruc", "placa",
                                  "vendedor", "status")}
    data.update({"id": it["id"], "idUser": it["idUser"] or 0, "correlativo": str(it["correlativo"]),
                 "pc": s(c["responsable"]) if c else "", "cliente": s(c["cliente"]) if c else s(it["ruc"]),
                 "seguimiento": s(it["status"]), "tecnico": s(tec["nombre"] or tec["usuario"]) if tec else "",
                 "observacion": s(it["observacionCliente"])})
    imgs = [{"id": r["id"], "idInternamiento": r["idInternamiento"], "ruta": r["ruta"]}
            for r in image_rows(db, it["id"])]
    return {"data": [data], "imagenes": imgs}


def informe_tecnico(db, f, user):
    it = intake_by_id(db, f.get("idInternamiento")) or intake_by_ot(db, f.get("ot", ""))
    if it is None:
        raise Fail(404, "NO EXISTE LA OT " + f.get("ot", ""))
    pdf = b64(f.get("archivo", ""), "DEL INFORME")
    store_doc(db, it, "INFORME", "INFORME TECNICO OT %d %s" % (it["correlativo"], cliente_nombre(db, it["ruc"])),
              pdf, "informe-{}.pdf")
    return "INFORME TECNICO REGISTRADO CORRECTAMENTE PARA LA OT %d" % it["correlativo"]


def buscar_expediente(db, f, user):
    """tipoBusqueda 0 RUC (or the DNI inside a 10... RUC), 1 OT number, 2 fechaI..fechaF,
    3 placa, 4 component code (the intake's "numero", part of it is enough)."""
    tipo, q = toint(f.get("tipoBusqueda"), -1), f.get("ruc", "").strip()
    base = ("SELECT d.fecha, d.nombre, d.archivo FROM documentos d JOIN internamientos i "
            "ON i.id=d.idInternamiento WHERE ")
    if tipo == 0 and q:
        where, args = "(i.ruc=? OR (LENGTH(?)=8 AND SUBSTR(i.ruc, 3, 8)=?))", (q, q, q)
    elif tipo == 1 and toint(q) is not None:
        where, args = "i.correlativo=?", (toint(q),)
    elif tipo == 2:
        where, args = "d.fecha BETWEEN ? AND ?", (f.get("fechaI", "").strip(), f.get("fechaF", "").strip())
    elif tipo == 3 and q:
        where, args = "UPPER(i.placa)=UPPER(?)", (q,)
    elif tipo == 4 and q:
        where, args = "UPPER(i.numero) LIKE ? ESCAPE '\\'", (like(q),)
    else:
        return []
    return [{"fecha": s(r["fecha"]), "nombre": s(r["nombre"]), "archivo": s(r["archivo"])}
            for r in rows(db, base + where + " ORDER BY i.correlativo, CASE d.tipo WHEN 'INTERNAMIENTO' THEN 0 "
                                             "WHEN 'GUIA' THEN 1 WHEN 'COTIZACION' THEN 2 WHEN 'ENTREGA' THEN 3 "
                                             "ELSE 4 END, d.id", args)]


# name -> (handler, needs usuario/contra)
ROUTES = {
    "updateApp": (update_app, False),
    "vendor/jossmp/sunatphp/RUC.php": (sunat_ruc, False),
    "localesHabilitados": (locales_habilitados, True),
    "buscarVendedoresApp": (vendedores, True),
    "cargarLocalidadesApp": (localidades, True),
    "buscarCliente": (buscar_cliente, True),
    "confirmarCliente": (confirmar_cliente, True),
    "buscarPCAPP": (buscar_pc, True),
    "registrarPCAPP": (registrar_pc, True),
    "buscarVehiculo": (buscar_vehiculo, True),
    "confirmarVehiculo": (confirmar_vehiculo, True),
    "numeroInternamiento": (numero_internamiento, True),
    "internamiento": (internamiento, True),
    "buscarOTEdit": (buscar_ot_edit, True),
    "listarInternamientosSC": (listar_sc, True),
    "listarInternamientosSCB": (listar_scb, True),
    "internamientoDisponible": (internamiento_disponible, True),
    "listaArticulos": (lista_articulos, True),
    "listarInventarioApp": (inventario, True),
    "cotiTecnico": (coti_tecnico, True),
    "buscarDataOT": (buscar_data_ot, True),
    "entrega": (entrega, True),
    "buscarOTIT": (buscar_ot_it, True),
    "informeTecnicoPDF": (informe_tecnico, True),
    "buscarExpediente": (buscar_expediente, True),
}


class Handler(BaseHTTPRequestHandler):
    server_version = "WVDieselStandIn/1.0"

    def reply(self, code, body, ctype):
        data = body if isinstance(body, bytes) else body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        if self.command != "HEAD":
            self.wfile.write(data)

    def text(self, code, body):
        self.reply(code, body, "text/plain; charset=utf-8")

    def route(self):
        return unquote(urlsplit(self.path).path).lstrip("/")

    def do_GET(self):
        path = self.route()
        if path == "guiaUsuario":
            return self.guia()
        self.serve_file(path)

    do_HEAD = do_GET

    def do_POST(self):
        path = self.route()
        length = toint(self.headers.get("Content-Length"), 0)
        body = self.rfile.read(length) if length > 0 else b""
        if path == "guiaUsuario":
            return self.guia()
        if path not in ROUTES:
            return self.serve_file(path)
        form = parse_qs(body.decode("utf-8", "replace"), keep_blank_values=True)
        form.update({k: v for k, v in parse_qs(urlsplit(self.path).query).items() if k not in form})
        f = {k: v[-1] for k, v in form.items()}
        handler, needs_auth = ROUTES[path]
        try:
            with DB_LOCK:
                db = connect()
                try:
                    user = auth(db, f) if needs_auth else None
                    result = handler(db, f, user)
                    db.commit()
                finally:
                    db.close()
        except Fail as e:
            return self.text(e.code, e.text)
        except Exception as e:  # keep serving; the app sees an error response
            traceback.print_exc()
            return self.text(500, "ERROR DEL SERVIDOR: %s" % e)
        if isinstance(result, str):
            return self.text(200, result)
        self.reply(200, json.dumps(result, ensure_ascii=False), "application/json; charset=utf-8")

    def guia(self):
        with open(os.path.join(HERE, "guia.html"), "rb") as fh:
            self.reply(200, fh.read(), "text/html; charset=utf-8")

    def serve_file(self, rel):
        root = os.path.realpath(os.path.join(DATA, "files"))
        full = os.path.realpath(os.path.join(DATA, rel))
        if not full.startswith(root + os.sep) or not os.path.isfile(full):
            return self.text(404, "NO ENCONTRADO: " + rel)
        with open(full, "rb") as fh:
            self.reply(200, fh.read(), mimetypes.guess_type(full)[0] or "application/octet-stream")

    def log_message(self, fmt, *args):
        sys.stderr.write("[http] %s %s\n" % (self.address_string(), fmt % args))


# ---------------------------------------------------------------- start-up

def init_db(seed_path):
    db = connect()
    db.executescript(SCHEMA)
    tables = {r[0] for r in rows(db, "SELECT name FROM sqlite_master WHERE type='table'")}
    with open(seed_path, encoding="utf-8") as fh:
        seed = json.load(fh)
    for table, items in seed.items():
        if table.startswith("_"):
            continue
        if table not in tables:
            raise SystemExit("seed: unknown table %r" % table)
        if one(db, "SELECT COUNT(*) FROM " + table)[0]:
            continue  # seeded only while empty
        cols = {r["name"] for r in rows(db, "PRAGMA table_info(" + table + ")")}
        for item in items:
            item = dict(item)
            if "fecha" in cols:
                item.setdefault("fecha", today())
            unknown = set(item) - cols
            if unknown:
                raise SystemExit("seed: %s has no column(s) %s" % (table, ", ".join(sorted(unknown))))
            keys = list(item)  # identifiers checked against the schema above; values are parameters
            db.execute("INSERT INTO %s(%s) VALUES(%s)" % (table, ", ".join(keys), ", ".join("?" * len(keys))),
                       [item[k] for k in keys])
    db.commit()
    db.close()


def main():
    global DATA
    ap = argparse.ArgumentParser(description="WV Diesel back-end stand-in (HTTP API)")
    ap.add_argument("--port", type=int, default=8780, help="HTTP port (default 8780)")
    ap.add_argument("--data", default="target/backend", help="data folder (default target/backend)")
    ap.add_argument("--seed", default=os.path.join(HERE, "seed.json"), help="seed data file")
    args = ap.parse_args()
    DATA = os.path.abspath(args.data)
    os.makedirs(os.path.join(DATA, "files"), exist_ok=True)
    init_db(args.seed)
    httpd = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print("WV Diesel back-end stand-in: http://127.0.0.1:%d/  data %s" % (args.port, DATA), flush=True)
    try:
        httpd.serve_forever()
    except KeyboardInterrupt:
        pass
    finally:
        httpd.server_close()


if __name__ == "__main__":
    main()
